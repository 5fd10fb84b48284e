/*
 * Polar pixelation filter: each fragment is moved to polar coordinates around center, its radius
 * is snapped down to a multiple of pixelSize.x and its angle to a multiple of pixelSize.y, and the
 * image is sampled at the snapped point. Each colour channel is then cut to steps of 0.1. Both
 * uniforms are looked up in onInit, which then sends the stored point values, and the setters keep
 * the fields and uniforms in step.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImageGomsPixelationFilter extends GPUImageFilter {
    /**
     * Coordinates map from 0..1 to -1..1 before the polar step; with pixelSize.x 0.05 a radius of
     * 0.123 snaps to 0.10 and gains 0.03 to reach 0.13, and a channel value of 0.37 becomes 0.3.
     */
    public final static String GOMS_PIXELATION_FRAGMENT_SHADER = "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp vec2 center;\n" +
            "uniform highp vec2 pixelSize;\n" +
            "void main()\n" +
            "{\n" +
            "  highp vec2 normCoord = 2.0 * textureCoordinate - 1.0;\n" +
            "  highp vec2 normCenter = 2.0 * center - 1.0;\n" +
            "  normCoord -= normCenter;\n" +
            "  highp float r = length(normCoord); // to polar coords\n" +
            "  highp float phi = atan(normCoord.y, normCoord.x);\n" +
            "  r = r - mod(r, pixelSize.x) + 0.03;\n" +
            "  phi = phi - mod(phi, pixelSize.y);\n" +
            "  normCoord.x = r * cos(phi);\n" +
            "  normCoord.y = r * sin(phi);\n" +
            "  normCoord += normCenter;\n" +
            "  mediump vec2 textureCoordinateToUse = normCoord / 2.0 + 0.5;\n" +
            "  mediump vec4 color = texture2D(inputImageTexture, textureCoordinateToUse );\n" +
            "  color = color - mod(color, 0.1);\n" +
            "  gl_FragColor = color;\n" +
            "}";

    private int mCenterLocation;
    private PointF mCenterPoint;
    private PointF mPixelSize;
    private int mPixelSizeLocation;

    public GPUImageGomsPixelationFilter() {
        super(NO_FILTER_VERTEX_SHADER, GOMS_PIXELATION_FRAGMENT_SHADER);
        // Default ring width and angle step, each 0.05, in radius units and radians.
        mPixelSize = new PointF(0.05f, 0.05f);
    }

    public GPUImageGomsPixelationFilter(PointF centerPoint, PointF pixelSize){
        super(NO_FILTER_VERTEX_SHADER, GOMS_PIXELATION_FRAGMENT_SHADER);
        this.mCenterPoint = centerPoint;
        mPixelSize = pixelSize;
    }

    @Override
    public void onInit() {
        super.onInit();
        mCenterLocation = GLES20.glGetUniformLocation(getProgram(), "center");
        mPixelSizeLocation = GLES20.glGetUniformLocation(getProgram(), "pixelSize");
        setCenter(mCenterPoint);
        setPixelSize(mPixelSize);
    }

    public void setCenter(final PointF center) {
        mCenterPoint = center;
        setPoint(mCenterLocation, mCenterPoint);
    }

    public void setPixelSize(final PointF size) {
        mPixelSize = size;
        setPoint(mPixelSizeLocation, mPixelSize);
    }
}
