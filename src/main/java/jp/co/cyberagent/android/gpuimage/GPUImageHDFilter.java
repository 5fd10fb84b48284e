/*
 * Two-input sharpening filter: it boosts the first texture and subtracts a weighted share of the
 * second, keeping the first texture's alpha. Strength grows linearly with blurRadiusInPixels as
 * newStr = 0.2 + 1.0 * radius / 32, so radius 16 gives 0.7 and output = first * 1.35 - second *
 * 0.35. The uniform is located in onInit and the stored radius is sent in onInitialized.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

public class GPUImageHDFilter extends GPUImageTwoInputFilter {
    private static final String TAG = "GPUImageHDFilter";

    public static final String UNSHARPMASKHD_FRAGMENT_SHADER =
                    "varying highp vec2 textureCoordinate;\n" +
                    "varying highp vec2 textureCoordinate2;\n" +
                    "\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform sampler2D inputImageTexture2;\n" +
                    "\n" +
                    "uniform highp float blurRadiusInPixels;\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "    const lowp float minStrFactor = 0.2;\n" +
                    "    const lowp float maxStrFactor = 1.2;\n" +
                    "    const lowp float maxBlurFactor = 32.0;\n" +
                    "\n" +
                    "    highp vec4 sharpImageColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "    highp vec4 blurredImageColor = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                    "\n" +
                    "    highp float newStr = minStrFactor + ((maxStrFactor - minStrFactor) * (blurRadiusInPixels / maxBlurFactor));\n" +
                    "    highp vec4 dstImg = sharpImageColor*(1.0 + newStr/2.0) + blurredImageColor*(-newStr/2.0);\n" +
                    "\n" +
                    "    gl_FragColor = vec4(dstImg.rgb, sharpImageColor.a);\n" +
                    "}\n";

    /**
     * Defaults to 0, which gives the weakest strength 0.2: first * 1.1 - second * 0.1.
     */
    private float mRadius;
    private int mRadiusLocation;

    public GPUImageHDFilter() {
        super(UNSHARPMASKHD_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        mRadiusLocation = GLES20.glGetUniformLocation(getProgram(), "blurRadiusInPixels");
    }

    /**
     * Sends mRadius here, after onInit has found mRadiusLocation, so a radius stored before
     * initialization reaches the shader.
     */
    @Override
    public void onInitialized() {
        super.onInitialized();
        setRadius(mRadius);
    }

    public void setRadius(float radius) {
        mRadius = radius;
        setFloat(mRadiusLocation, mRadius);
    }
}
