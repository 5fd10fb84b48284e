/*
 * Turns each pixel into one of four flat tones for an inked, screen-toned look, with black
 * outlines. A fragment shader does all the work, once per output pixel, behind the default vertex
 * shader. It measures a 3x3 neighbourhood gradient to find edges, which it paints black. Otherwise
 * it picks a tone from the centre pixel's luminance: near-black, a diagonal stripe pattern, or
 * white.
 */
package jp.co.cyberagent.android.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImageMangaFilter extends GPUImageFilter {
    /**
     * The neighbours sit 1/720 of texture space apart on each axis, so they are exactly one texel
     * away only for a 720-texel side. The gradient is unweighted, Prewitt style: it takes the y-dy
     * row minus the y+dy row, and the x-dx column minus the x+dx column. If any channel's
     * magnitude exceeds 0.5, the pixel turns black. W sums to 1.0, so for a grey (0.3,0.3,0.3) the
     * luminance is 0.3, which falls in the 0.25 to 0.4 stripe band. In StripsPattern, gray equals
     * 1-cos(...), which is light (220) where the cosine is under 0.5. That makes two thirds of
     * each 2π/500 period in texture space light and one third mid grey (120).
     */
    public static final String MANGA_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying vec2 textureCoordinate;\n" +
            "\n" +

            "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
            "\n" +

            "vec3 StripsPattern(vec2 position)\n" +
            "{\n" +
            "	vec2 p = (position - 0.5) * 500.;\n" +
            "\n" +
            "	float angle = 0.7;\n" +
            "	vec2 direction = vec2(cos(angle), sin(angle));\n" +
            "\n" +
            "	float brightness = cos(dot(p, direction));\n" +
            "	vec3 color = vec3(1.-brightness);\n" +
            "\n" +
            "	float gray = dot(color, W);\n" +
            "	if(gray > 0.5)\n" +
            "		return vec3(220./255., 220./255., 220./255.);\n" +
            "	else\n" +
            "		return vec3(120./255., 120./255., 120./255.);\n" +
            "}\n" +
            "\n" +
            "void main()\n" +
            "{\n" +

            "	vec3 color;\n" +
            "\n" +
            "	vec3 border;\n" +
            "	float dx = 1./720.;\n" +
            "	float dy = 1./720.;\n" +
            "	vec3 sample0 = texture2D(inputImageTexture, vec2(textureCoordinate.x - dx, textureCoordinate.y + dy)).rgb;\n" +
            "	vec3 sample1 = texture2D(inputImageTexture, vec2(textureCoordinate.x - dx, textureCoordinate.y)).rgb;\n" +
            "	vec3 sample2 = texture2D(inputImageTexture, vec2(textureCoordinate.x - dx, textureCoordinate.y - dy)).rgb;\n" +
            "	vec3 sample3 = texture2D(inputImageTexture, vec2(textureCoordinate.x, textureCoordinate.y + dy)).rgb;\n" +
            "	vec3 sample4 = texture2D(inputImageTexture, vec2(textureCoordinate.x, textureCoordinate.y)).rgb;\n" +
            "	vec3 sample5 = texture2D(inputImageTexture, vec2(textureCoordinate.x, textureCoordinate.y - dy)).rgb;\n" +
            "	vec3 sample6 = texture2D(inputImageTexture, vec2(textureCoordinate.x + dx, textureCoordinate.y + dy)).rgb;\n" +
            "	vec3 sample7 = texture2D(inputImageTexture, vec2(textureCoordinate.x + dx, textureCoordinate.y)).rgb;\n" +
            "	vec3 sample8 = texture2D(inputImageTexture, vec2(textureCoordinate.x + dx, textureCoordinate.y - dy)).rgb;\n" +
            "\n" +
            "	vec3 horizEdge = sample2 + sample5 + sample8 - (sample0 + sample3 + sample6);\n" +
            "	vec3 vertEdge = sample0 + sample1 + sample2 - (sample6 + sample7 + sample8);\n" +
            "\n" +
            "	border = sqrt((horizEdge * horizEdge) + (vertEdge * vertEdge));\n" +
            "\n" +
            "	float gray = dot(sample4, W);\n" +
            "\n" +

            "	if (border.r > 0.5 || border.g > 0.5 || border.b > 0.5){\n" +
            "		color = vec3(0.0) ;\n" +
            "	}else{\n" +
            "		if(gray < 0.25)\n" +
            "			color = vec3(20./255., 20./255., 20./255.);\n" +
            "		else if(gray >= 0.25 && gray < 0.4)\n" +
            "			color = StripsPattern(textureCoordinate);\n" +
            "		else \n" +
            "			color = vec3(1.);\n" +
            "	}\n" +
            "\n" +
            "	gl_FragColor = vec4(color, 1.0);\n" +
            "}\n";

    /**
     * The shader reads no uniform besides inputImageTexture, so no onInit override is needed to
     * look up extra locations.
     */
    public GPUImageMangaFilter() {
        super(NO_FILTER_VERTEX_SHADER, MANGA_FRAGMENT_SHADER);
    }
}
