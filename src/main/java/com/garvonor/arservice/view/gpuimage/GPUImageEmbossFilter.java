/*
 * Applies an emboss effect as a 3x3 convolution whose off-center weights scale with the intensity.
 * The intensity is kept in a field and applied again in onInit, after the base filter has
 * initialized.
 */
package com.garvonor.arservice.view.gpuimage;

public class GPUImageEmbossFilter extends GPUImage3x3ConvolutionFilter {
    private float mIntensity;

    public GPUImageEmbossFilter() {
        this(1.0f);
    }

    public GPUImageEmbossFilter(final float intensity) {
        super();

        mIntensity = intensity;
    }

    @Override
    public void onInit() {
        super.onInit();
        setIntensity(mIntensity);
    }

    public void setIntensity(final float intensity) {
        mIntensity = intensity;
        // The weights mirror each other around a center of 1, so an intensity of 0 gives the
        // identity kernel and 1 gives -2,-1,0 / -1,1,1 / 0,1,2.
        setConvolutionKernel(new float[]{
                -2.0f * intensity, -intensity, 0.0f,
                -intensity, 1.0f, intensity,
                0.0f, intensity, 2.0f * intensity
        });
    }

    public float getIntensity() {
        return mIntensity;
    }
}
