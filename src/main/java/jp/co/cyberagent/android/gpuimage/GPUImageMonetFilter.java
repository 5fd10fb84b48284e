/*
 * Gives an image a painterly, posterised look. For each output pixel, the shader samples a small
 * neighbourhood around it and keeps the whole colour of the sample with the highest luminance. It
 * then cuts every channel down to tenth steps. Bright regions spread up to two steps into darker
 * ones, moving complete colours rather than taking per-channel maxima. The Java side only pairs
 * this shader with the passthrough vertex shader; no uniforms are set.
 */
package jp.co.cyberagent.android.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImageMonetFilter extends GPUImageFilter {
    /**
     * The fourteen samples are the centre plus the thirteen offsets written out below, each a
     * multiple of 1/720 in texture space on each axis. Despite its name, minLumi tracks the
     * highest luminance seen so far. It starts at -1, below any luminance of non-negative colours,
     * so the first sample always wins and color is always assigned. The comparison is strict, so
     * on a tie the earlier sample in code order is kept. W sums to 1.0, so luminance stays in 0..1
     * for normal inputs. The final floor step maps 0.57 to floor(5.7)*0.1 = 0.5 and 0.999 to 0.9.
     * Only an exact 1.0 reaches 1.0.
     */
    public static final String MONET_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying vec2 textureCoordinate;\n" +
            "\n" +

            "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
            "\n" +
            "void main() {\n" +
            "\n" +

            "	float dx = 1./720.;\n" +
            "	float dy = 1./720.;\n" +
            "\n" +
            "	float tempLumi;\n" +
            "	float minLumi = -1.0;\n" +
            "	float Quantize = 10.;\n" +
            "	vec3 color;\n" +
            "\n" +

            "	vec3 sample0 = texture2D(inputImageTexture, vec2(textureCoordinate.x - dx, textureCoordinate.y + dy)).rgb;\n" +
            "	tempLumi = dot(sample0, W);\n" +
            "	if(tempLumi > minLumi){\n" +
            "		minLumi = tempLumi;\n" +
            "		color = sample0;\n" +
            "	}\n" +
            "\n" +

            "	vec3 sample1 = texture2D(inputImageTexture, vec2(textureCoordinate.x - dx, textureCoordinate.y)).rgb;\n" +
            "	tempLumi = dot(sample1, W);\n" +
            "	if(tempLumi > minLumi){\n" +
            "		minLumi = tempLumi;\n" +
            "		color = sample1;\n" +
            "	}\n" +
            "\n" +

            "	vec3 sample2 = texture2D(inputImageTexture, vec2(textureCoordinate.x - dx, textureCoordinate.y - dy)).rgb;\n" +
            "	tempLumi = dot(sample2, W);\n" +
            "	if(tempLumi > minLumi){\n" +
            "		minLumi = tempLumi;\n" +
            "		color = sample2;\n" +
            "	}\n" +
            "\n" +

            "	vec3 sample4 = texture2D(inputImageTexture, vec2(textureCoordinate.x, textureCoordinate.y)).rgb;\n" +
            "	tempLumi = dot(sample4, W);\n" +
            "	if(tempLumi > minLumi){\n" +
            "		minLumi = tempLumi;\n" +
            "		color = sample4;\n" +
            "	}\n" +
            "\n" +
            "	vec3 sample6 = texture2D(inputImageTexture, vec2(textureCoordinate.x + dx, textureCoordinate.y + dy)).rgb;\n" +
            "	tempLumi = dot(sample6, W);\n" +
            "	if(tempLumi > minLumi){\n" +
            "		minLumi = tempLumi;\n" +
            "		color = sample6;\n" +
            "	}\n" +
            "\n" +
            "	vec3 sample7 = texture2D(inputImageTexture, vec2(textureCoordinate.x + dx, textureCoordinate.y)).rgb;\n" +
            "	tempLumi = dot(sample7, W);\n" +
            "	if(tempLumi > minLumi){\n" +
            "		minLumi = tempLumi;\n" +
            "		color = sample7;\n" +
            "	}\n" +
            "\n" +
            " 	vec3 sample9 = texture2D(inputImageTexture, vec2(textureCoordinate.x + 2.*dx, textureCoordinate.y)).rgb;\n" +
            "	tempLumi = dot(sample9, W);\n" +
            "	if(tempLumi > minLumi){\n" +
            "		minLumi = tempLumi;\n" +
            "		color = sample9;\n" +
            "	}\n" +
            "\n" +
            "	vec3 sample10 = texture2D(inputImageTexture, vec2(textureCoordinate.x - 2.* dx, textureCoordinate.y)).rgb;\n" +
            "	tempLumi = dot(sample10, W);\n" +
            "	if(tempLumi > minLumi){\n" +
            "		minLumi = tempLumi;\n" +
            "		color = sample10;\n" +
            "	}\n" +
            "\n" +
            "	vec3 sample11 = texture2D(inputImageTexture, vec2(textureCoordinate.x, textureCoordinate.y - 2.* dy)).rgb;\n" +
            "	tempLumi = dot(sample11, W);\n" +
            "	if(tempLumi > minLumi){\n" +
            "		minLumi = tempLumi;\n" +
            "		color = sample11;\n" +
            "	}\n" +
            "\n" +
            "	vec3 sample12 = texture2D(inputImageTexture, vec2(textureCoordinate.x, textureCoordinate.y + 2.* dy)).rgb;\n" +
            "	tempLumi = dot(sample12, W);\n" +
            "	if(tempLumi > minLumi){\n" +
            "		minLumi = tempLumi;\n" +
            "		color = sample12;\n" +
            "	}\n" +
            "\n" +
            "	vec3 sample13 = texture2D(inputImageTexture, vec2(textureCoordinate.x + 2.*dx, textureCoordinate.y + 2.* dy)).rgb;\n" +
            "	tempLumi = dot(sample13, W);\n" +
            "	if(tempLumi > minLumi){\n" +
            "		minLumi = tempLumi;\n" +
            "		color = sample13;\n" +
            "	}\n" +
            "\n" +
            "	vec3 sample14 = texture2D(inputImageTexture, vec2(textureCoordinate.x - dx, textureCoordinate.y + 2.* dy)).rgb;\n" +
            "	tempLumi = dot(sample14, W);\n" +
            "	if(tempLumi > minLumi){\n" +
            "		minLumi = tempLumi;\n" +
            "		color = sample14;\n" +
            "	}\n" +
            "\n" +
            "	vec3 sample15 = texture2D(inputImageTexture, vec2(textureCoordinate.x + dx, textureCoordinate.y + 2. *dy)).rgb;\n" +
            "	tempLumi = dot(sample15, W);\n" +
            "	if(tempLumi > minLumi){\n" +
            "		minLumi = tempLumi;\n" +
            "		color = sample15;\n" +
            "	}\n" +
            "\n" +
            "	vec3 sample16 = texture2D(inputImageTexture, vec2(textureCoordinate.x- 2.*dx, textureCoordinate.y + dy)).rgb;\n" +
            "	tempLumi = dot(sample16, W);\n" +
            "	if(tempLumi > minLumi){\n" +
            "		minLumi = tempLumi;\n" +
            "		color = sample16;\n" +
            "	}\n" +
            "\n" +

            "	color = floor(color * 10.0) * 0.1;\n" +
            "\n" +
            "	gl_FragColor = vec4(color, 1.0);\n" +
            "}\n";

    /**
     * The shader needs no uniforms beyond the input texture, so the base constructor is all the
     * setup required.
     */
    public GPUImageMonetFilter() {
        super(NO_FILTER_VERTEX_SHADER, MONET_FRAGMENT_SHADER);
    }
}
