/*
 * Shows a loaded bitmap as a RoundImage drawable built from RoundImage.GetCroppedImage, then runs
 * the inherited fade-in animation on the wrapped view.
 */
package com.zenrerex.trivia.Utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class RoundedFade extends FadeInBitmapDisplayer {
    /**
     * Kept separately so display() can pass the duration to animate().
     */
    private final int durationMilliss;

    public RoundedFade(int durationMillis) {
        super(durationMillis);
        this.durationMilliss = durationMillis;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageDrawable(new RoundImage(RoundImage.GetCroppedImage(bitmap)));
        animate(imageAware.getWrappedView(), durationMilliss);
    }
}
