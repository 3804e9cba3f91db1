/*
 * Holds the views of an image viewer: a cover image, a zoomable subsampling image view and a
 * progress bar, all set once. The root view passed to the constructor is not kept.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public final class ImageViewerHolder {
    public final ImageView cover;
    public final SubsamplingScaleImageView scaleView;
    public final ProgressBar progress;

    public ImageViewerHolder(View root, ImageView cover,
                             SubsamplingScaleImageView scaleView, ProgressBar progress) {
        this.cover = cover;
        this.scaleView = scaleView;
        this.progress = progress;
    }
}
