/*
 * Adapts a bitmap transformation so it can run on BitmapDrawable resources. The bitmap
 * transformation is wrapped once in a DrawableWrappingTransformation. transform then recasts the
 * incoming resource as a Drawable resource, runs that delegate, and checks that the result still
 * holds a BitmapDrawable. Equality, hash and disk cache key all come from the delegate alone.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

/**
 * A Transformation for {@link BitmapDrawable}s that wraps a <code>Transformation<Bitmap></code>.
 */
@Deprecated
public class BitmapDrawableTransformation implements ImageTransformation<BitmapDrawable> {

    /**
     * transform, equals, hashCode and updateDiskCacheKey all use this field, so instances whose
     * delegates are equal compare equal and feed identical bytes into the cache key.
     */
    public final ImageTransformation<Drawable> delegate;

    public BitmapDrawableTransformation(ImageTransformation<Bitmap> wrapped) {
        delegate = Checks.checkNotNull(new DrawableWrappingTransformation(wrapped, false));
    }

    /**
     * This is only a reinterpreting cast. It inspects the held value and throws
     * IllegalArgumentException, naming that value, when it is not a BitmapDrawable.
     */
    @SuppressWarnings("unchecked")
    public static ImageResource<BitmapDrawable> castToBitmapDrawable(ImageResource<Drawable> toCast) {
        if (toCast.get() instanceof BitmapDrawable) {
            return (ImageResource<BitmapDrawable>) (ImageResource) toCast;
        } else {
            throw new IllegalArgumentException("Wrapped transformation unexpectedly returned"
                    + " a non BitmapDrawable resource: " + toCast.get());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BitmapDrawableTransformation) {
            BitmapDrawableTransformation other = (BitmapDrawableTransformation) o;
            return delegate.equals(other.delegate);
        }
        return false;
    }

    @NonNull
    @Override
    public ImageResource<BitmapDrawable> transform(@NonNull Context context,
                                                @NonNull ImageResource<BitmapDrawable> resource, int outWidth, int outHeight) {
        // The resource is widened through the raw type, so the same object is passed on and no
        // wrapper is made.
        ImageResource<Drawable> toTransform = castToDrawable(resource);
        ImageResource<Drawable> fromTransformation =
                delegate.transform(context, toTransform, outWidth, outHeight);
        return castToBitmapDrawable(fromTransformation);
    }

    @SuppressWarnings("unchecked")
    public static ImageResource<Drawable> castToDrawable(ImageResource<BitmapDrawable> toCast) {
        return (ImageResource<Drawable>) (ImageResource) toCast;
    }

    @Override
    public int hashCode() {
        return delegate.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        delegate.updateDiskCacheKey(messageDigest);
    }
}
