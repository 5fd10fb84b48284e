/*
 * Builds a filter group of blurPass box-blur filters applied in sequence, each given blurSize
 * divided by blurPass. The defaults give three passes of about 0.333 each, and blurPass 0 leaves
 * the group empty.
 */
package jp.co.cyberagent.android.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

public class GPUImageFastPseudoGaussianBlurFilter extends GPUImageFilterGroup {
    private float blurSize = 1.0f;

    public GPUImageFastPseudoGaussianBlurFilter(float blurSize, int blurPass) {
        super();
        for (int i = 0; i < blurPass; i++) {
            addFilter(new GPUImageBoxBlurFilter(blurSize / blurPass));
        }
        this.blurSize = blurSize;
    }

    public GPUImageFastPseudoGaussianBlurFilter() {
        this(1.0f, 3);
    }

    public GPUImageFastPseudoGaussianBlurFilter(float blurSize) {
        this(blurSize, 3);
    }
}
