package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImageGaussianBlurGomsFilter extends GPUImageFilter {
	/**
	 * One-dimensional Gaussian pass: horizontalPass > 0 blurs along x, otherwise along y. Weights
	 * are built incrementally, with each step multiplying by y = exp(-0.5/sigma²) and then y by z
	 * = y². For sigma = 2, neighbour 1 gets exp(-1/8) of the centre weight and neighbour 2 gets
	 * exp(-4/8). Integer division means blurSize 9 gives 4 samples per side. Dividing by
	 * coefficientSum keeps overall brightness unchanged. The filter's value is mSigma;
	 * blurSize is 9 and texOffset one texel of the output.
	 */
	public final static String GAUSSIAN_BLUR_FRAGMENT_SHADER = " " +
			"precision mediump float; \n" +
			"uniform sampler2D inputImageTexture; \n" +
			" uniform vec2 texOffset; \n" +
			" varying vec2 textureCoordinate; \n" +
			" uniform int blurSize; \n" +
			" uniform int horizontalPass; \n" +
			" uniform float sigma; \n" +
			" const float pi = 3.14159265; \n" +
			" void main() { \n" +
			"  float numBlurPixelsPerSide = float(blurSize / 2);  \n" +
			"  vec2 blurMultiplyVec = 0 < horizontalPass ? vec2(1.0, 0.0) : vec2(0.0, 1.0); \n" +
			"  vec3 incrementalGaussian; \n" +
			"  incrementalGaussian.x = 1.0 / (sqrt(2.0 * pi) * sigma); \n" +
			"  incrementalGaussian.y = exp(-0.5 / (sigma * sigma)); \n" +
			"  incrementalGaussian.z = incrementalGaussian.y * incrementalGaussian.y; \n" +
			"  vec4 avgValue = vec4(0.0, 0.0, 0.0, 0.0); \n" +
			"  float coefficientSum = 0.0; \n" +
			"  avgValue += texture2D(inputImageTexture, textureCoordinate.st) * incrementalGaussian.x; \n" +
			"  coefficientSum += incrementalGaussian.x; \n" +
			"  incrementalGaussian.xy *= incrementalGaussian.yz; \n" +
			"  for (float i = 1.0; i <= numBlurPixelsPerSide; i++) { \n" +
			"    avgValue += texture2D(inputImageTexture, textureCoordinate.st - i * texOffset * blurMultiplyVec) * incrementalGaussian.x; \n" +
			"    avgValue += texture2D(inputImageTexture, textureCoordinate.st + i * texOffset * blurMultiplyVec) * incrementalGaussian.x; \n" +
			"    coefficientSum += 2.0 * incrementalGaussian.x; \n" +
			"    incrementalGaussian.xy *= incrementalGaussian.yz; \n" +
			"  } \n" +
			"  gl_FragColor = avgValue / coefficientSum; \n" +
			"}";

	private float mSigma;
	private int mSigmaLocation;
	private int mTexOffsetLocation;

	public GPUImageGaussianBlurGomsFilter() {
		// 1.2 is the default value for mSigma.
		this(1.2f);
	}

	public GPUImageGaussianBlurGomsFilter(float sigma) {
		super(NO_FILTER_VERTEX_SHADER, GAUSSIAN_BLUR_FRAGMENT_SHADER);
		mSigma = sigma;
	}

	@Override
	public void onInit() {
		super.onInit();
		mSigmaLocation = GLES20.glGetUniformLocation(getProgram(), "sigma");
		mTexOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texOffset");
	}

	@Override
	public void onInitialized() {
		super.onInitialized();
		// Sent only after initialization so that mSigmaLocation has been looked up.
		setSigma(mSigma);
		setInteger(GLES20.glGetUniformLocation(getProgram(), "blurSize"), 9);
	}

	@Override
	public void onOutputSizeChanged(int width, int height) {
		super.onOutputSizeChanged(width, height);
		setFloatVec2(mTexOffsetLocation, new float[] {1.0f / width, 1.0f / height});
	}

	public void setSigma(float sigma) {
		mSigma = sigma;
		setFloat(mSigmaLocation, mSigma);
	}
}
