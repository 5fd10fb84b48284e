/*
 * GPU filter that pairs the library's pass-through vertex shader with the glass-tile fragment
 * shader in BLUR_FRAGMENT_SHADER. The constructor stores a default value, onInit looks up the
 * pixel uniform in the linked program and sends the stored value, and setPixel updates both the
 * field and the uniform. The location is known only once onInit has run, so onInit resends mPixel.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImageBlurFilter extends GPUImageFilter {
    /**
     * Glass-tile effect. Coordinates are scaled by 8, each cell's four integer corners are
     * sampled, and they are blended with smoothstep. mosaic divides a corner by 8, so corners
     * 0..8 read texture coordinates 0..1, the whole image.
     */
    public static final String BLUR_FRAGMENT_SHADER =
                    "precision highp float;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "uniform float pixel;\n" +
                    "\n" +
                    "vec3 mosaic(vec2 position){\n" +
                    "\tvec2 p = floor(position)/8.;\n" +
                    "\treturn texture2D(inputImageTexture, p).rgb;\n" +
                    "}\n" +
                    "\n" +
                    "vec2 sw(vec2 p) {return vec2( floor(p.x) , floor(p.y) );}\n" +
                    "vec2 se(vec2 p) {return vec2( ceil(p.x) , floor(p.y) );}\n" +
                    "vec2 nw(vec2 p) {return vec2( floor(p.x) , ceil(p.y) );}\n" +
                    "vec2 ne(vec2 p) {return vec2( ceil(p.x) , ceil(p.y) );}\n" +
                    "\n" +
                    "vec3 glass(vec2 p) {\n" +
                    "\tvec2 inter = smoothstep(0., 1., fract(p));\n" +
                    "\tvec3 s = mix(mosaic(sw(p)), mosaic(se(p)), inter.x);\n" +
                    "\tvec3 n = mix(mosaic(nw(p)), mosaic(ne(p)), inter.x);\n" +
                    "\treturn mix(s, n, inter.y);\n" +
                    "}\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "\tvec3 color = glass(textureCoordinate*8.);\n" +
                    "\tgl_FragColor = vec4(color, 1.);\n" +
                    "}\n";

    /**
     * Uniform handle for pixel, valid only after onInit has looked it up in the compiled program.
     */
    private int mPixelLocation;
    private float mPixel;

    public GPUImageBlurFilter() {
        super(NO_FILTER_VERTEX_SHADER, BLUR_FRAGMENT_SHADER);
        mPixel = 10.0f;
    }

    @Override
    public void onInit() {
        super.onInit();
        mPixelLocation = GLES20.glGetUniformLocation(getProgram(), "pixel");
        setPixel(mPixel);
    }

    /**
     * Stores the value first so a later onInit can resend it, then writes it to the uniform at
     * mPixelLocation.
     */
    public void setPixel(final float pixel) {
        mPixel = pixel;
        setFloat(mPixelLocation, mPixel);
    }
}
