/*
 * Combines the first input with a second texture, which the two-input base class takes as a
 * bitmap, under one float uniform. The constructor uses the second shader, which applies an
 * unsharp-mask formula. It scales the strength linearly from the radius value, then subtracts a
 * share of the second texture from a boosted first one. The radius is kept in a field, so a value
 * set before the GL program exists is sent again once initialisation finishes.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

public class GPUImageNeonFilter extends GPUImageTwoInputFilter {
    /**
     * Reads blurRadiusInPixels as a mix weight, not a pixel count. A value of 1.0 yields only the
     * first texture and 0.0 only the second.
     */
    public static final String UNSHARPMASKHD_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2; \n" +
            " \n" +
            " uniform highp float blurRadiusInPixels;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 sharpImageColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     lowp vec3 blurredImageColor = texture2D(inputImageTexture2, textureCoordinate2).rgb;\n" +
            "     \n" +
            "     gl_FragColor = vec4(sharpImageColor.rgb * blurRadiusInPixels + blurredImageColor * (1.0 - blurRadiusInPixels), sharpImageColor.a);\n" +
            "}\n";

    /**
     * The strength is 0.2 + 1.0*(radius/32). For a radius of 16 that gives 0.7, and the output is
     * first*1.35 - second*0.35. A radius of 0 still gives first*1.1 - second*0.1. The output alpha
     * comes from the first texture alone.
     */
    public static final String UNSHARPMASKHD_FRAGMENT_SHADER2 = "" +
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
     * This field holds the last requested value so that onInitialized can upload it with a valid
     * location. It stays 0 until setRadius is called.
     */
    private float mRadius;
    private int mRadiusLocation;
    private static final String TAG = "GPUImageNeonFilter";

    public GPUImageNeonFilter() {
        super(UNSHARPMASKHD_FRAGMENT_SHADER2);
    }

    @Override
    public void onInit() {
        super.onInit();
        // This line must run after super.onInit, because the program handle from getProgram is
        // created there.
        mRadiusLocation = GLES20.glGetUniformLocation(getProgram(), "blurRadiusInPixels");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // This call re-sends a radius set before initialisation, when mRadiusLocation was not yet
        // looked up.
        setRadius(mRadius);
    }

    /**
     * The value is stored first so that it survives until onInitialized, then it is passed to the
     * shader uniform.
     */
    public void setRadius(final float radius) {
        mRadius = radius;
        setFloat(mRadiusLocation, mRadius);
    }
}
