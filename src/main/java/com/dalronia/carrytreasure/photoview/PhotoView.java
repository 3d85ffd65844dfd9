/*
 * An image view that passes its zoom and tap listeners to a PhotoViewAttacher and has it refit the
 * picture whenever the drawable or the view size changes.
 */
package com.dalronia.carrytreasure.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import unnamed.PhotoTapHelper;

/** An ImageView that can be zoomed and moved (see {@link PhotoViewAttacher}). */
public class PhotoView extends AppCompatImageView {
    private final PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoViewAttacher(this);
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        attacher.setOnViewTapListener(listener);
    }

    public void setOnPhotoTapListener(PhotoTapHelper.PhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The null check is needed because the superclass constructor may set a drawable from
        // attributes before the attacher field is assigned.
        if (attacher != null) attacher.update();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refitting also resets any zoom and pan, so a size change returns the picture to scale 1.
        attacher.update();
    }
}
