/*
 * Android bitmap helpers that composite overlays and QR codes onto images, blur images with
 * RenderScript, turn drawables and views into bitmaps, read EXIF rotation, and write bitmaps or
 * Base64 data to files. drawQrCodeOnBitmap builds on createQrCodeBitmap, which trims the encoded
 * matrix with trimBitMatrix. Both blurImageView variants run drawableToBitmap and then blurBitmap,
 * and measureViewToBitmap lays a view out before drawViewToBitmap renders it. Some methods recycle
 * bitmaps handed to them (recycleImageViews, recycleViewImage, saveBitmapToFile,
 * saveBitmapToPath), so callers must not draw those bitmaps afterwards. Most failures are caught
 * and reported as null, an empty string or false.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.request.RequestOptions;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.dalronia.carrytreasure.utils.file.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.List;

public class ImageUtils {


    /**
     * Draws overlay centred on a new ARGB copy of source, scaled so its width becomes a quarter of
     * the source width. Example: a 800x600 source and a 400-wide overlay give scale 200/400 = 0.5.
     * The overlay is placed centred in unscaled coordinates, and scaling about the centre
     * (400,300) keeps it centred at 200 px wide. Height scales by the same factor. Returns null if
     * drawing throws.
     */
    public static Bitmap overlayBitmap(Bitmap source, Bitmap overlay) {
        Bitmap bitmap;
        // With a missing input the source itself comes back, which is null when source is null.
        if (source == null || overlay == null) return source;

        int x = source.getWidth();
        int y = source.getHeight();
        int x2 = overlay.getWidth();
        int y2 = overlay.getHeight();

        float scale = 1.0f * (x * 0.25f) / x2;
        bitmap = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);

        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(source, 0, 0, null);
            // The scale only affects draws made after it, so the source above stays full size and
            // only the overlay shrinks.
            canvas.scale(scale, scale, x * 0.5f, y * 0.5f);
            canvas.drawBitmap(overlay, (x - x2) * 0.5f, (y - y2) * 0.5f, null);

            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            bitmap = null;
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 绘制分享图片的二维码
     */
    public static Bitmap drawQrCodeOnBitmap(Context context, Bitmap bmp, String text) {
        // Stamps a QR code for text in the bottom-right corner of a mutable copy of bmp, on a
        // white rounded backing. Empty or null text returns bmp unchanged, and an OutOfMemoryError
        // while building the images returns null.
        Bitmap rawQrBmp;
        Bitmap qrBmp;
        if (StringUtils.isEmptyOrNull(text)) {
            return bmp;
        }
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        // The QR side is a quarter of the shorter image side. Example: 1080x720 gives 720/4 = 180
        // px.
        int qrCodeWidth = (int) (bmpWidth / 4d);
        if (bmpWidth > bmpHeight) {
            qrCodeWidth = (int) (bmpHeight / 4d);
        }
        try {
            rawQrBmp = ImageUtils.createQrCodeBitmap(text, qrCodeWidth, qrCodeWidth);
            qrBmp = BitmapUtils.resizeBitmap(rawQrBmp, qrCodeWidth, qrCodeWidth);

            // Canvas needs a mutable bitmap, so drawing goes onto this ARGB_8888 copy and the
            // caller's bitmap is left as it was.
            bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
        } catch (OutOfMemoryError e) {
            System.gc();
            System.runFinalization();
            return null;
        }
        try {
            if (bmp != null) {
                Canvas canvas = new Canvas(bmp);
                // Converts a 12dp margin into bitmap pixels in proportion to the screen width.
                // Example: a 2160-px bitmap on a 1080-px screen where 12dp is 36 px gives a
                // padding of 72 px.
                float padding = (float) (bmpWidth * 1d * DensityUtil.dpToPx(context, 12f) / DensityUtil.getScreenWidth(context));
                float x = (bmpWidth - qrBmp.getWidth() - padding);
                // The QR width is used for the vertical offset as well, which relies on the QR
                // bitmap being square.
                float y = (bmp.getHeight() - qrBmp.getWidth() - padding);

                Paint rectPaint = new Paint();
                rectPaint.setAntiAlias(true);
                rectPaint.setColor(Color.WHITE);
                rectPaint.setStyle(Paint.Style.FILL);
                int rad = DensityUtil.dpToPx(context, 3f);
                // The white backing extends rad pixels past the QR on every side, and its corners
                // are rounded with the same radius.
                RectF rectF = new RectF(x - rad, y - rad, bmpWidth - padding + rad, bmp.getHeight() - padding + rad);
                canvas.drawRoundRect(rectF, (float) rad, (float) rad, rectPaint);
                canvas.drawBitmap(qrBmp, x, y, null);
            }
            // The raw and resized QR bitmaps are only needed for the draw above, so they are
            // recycled here.
            rawQrBmp.recycle();
            qrBmp.recycle();
        } catch (OutOfMemoryError e) {
            // If memory runs out while drawing, the copy is still returned, possibly without the
            // QR.
            System.gc();
            System.runFinalization();
        }
        return bmp;
    }

    /**
     * 模糊 bitmap
     *
     * @param maxRadius - (0 - 25)
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float maxRadius) {
        // Clamps the radius into 0..25, the range ScriptIntrinsicBlur accepts, and blurs a copy
        // shrunk to 20% of the size. The result is therefore one fifth of the input's dimensions:
        // 1000x500 becomes 200x100. Returns null when the blur class cannot be loaded, the shrunk
        // size is too small, or any exception occurs.
        if (maxRadius < 0) {
            maxRadius = 0;
        }
        if (maxRadius > 25) {
            maxRadius = 25;
        }
        try {
            // When the class is absent, the ClassNotFoundException thrown here is caught below and
            // turns into a null result.
            Class.forName("android.renderscript.ScriptIntrinsicBlur");
            int scaledWidth = Math.round(bitmap.getWidth() * 0.2f);
            int scaledHeight = Math.round(bitmap.getHeight() * 0.2f);

            // Rounding decides the cutoff. A 9-px side becomes round(1.8) = 2 and passes, while a
            // 7-px side becomes round(1.4) = 1 and returns null.
            if (scaledWidth < 2 || scaledHeight < 2) {
                return null;
            }

            Bitmap toBlur = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
            // Output bitmap of the same size as toBlur; copyTo below fills it with the blurred
            // pixels.
            Bitmap result = Bitmap.createBitmap(toBlur);

            RenderScript rs = RenderScript.create(context);
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            Allocation blurInput = Allocation.createFromBitmap(rs, toBlur);
            Allocation blurOutput = Allocation.createFromBitmap(rs, result);
            blurScript.setRadius(maxRadius);
            blurScript.setInput(blurInput);
            blurScript.forEach(blurOutput);
            blurOutput.copyTo(result);
            return result;
        } catch (Exception ignore) {
            return null;
        }
    }

    /**
     * 给 imageview 添加毛玻璃 模糊效果
     * 尽可能保证 blurImageView 和 recycleImageViews 成对使用以避免 bitmap 占用内存
     */
    public static void blurImageView(Context context, ImageView imageView, float maxRadius) {
        // Replaces the view's image with a blurred, downscaled bitmap made from its current
        // drawable. The view is left unchanged when blurBitmap returns null. Pair it with
        // recycleImageViews so the blurred bitmap is released.
        Bitmap bg = drawableToBitmap(imageView.getDrawable());
        bg = blurBitmap(context, bg, maxRadius);
        if (bg != null) {
            imageView.setImageBitmap(bg);
        }
    }

    /**
     * Like blurImageView, but paints color over the blurred bitmap and centre-crops it in the
     * view. When the blur fails, the image is cleared and color is shown as the view's background
     * instead.
     */
    public static void blurImageViewWithColor(Context context, ImageView imageView, float maxRadius, int color) {
        Bitmap bg = drawableToBitmap(imageView.getDrawable());
        bg = blurBitmap(context, bg, maxRadius);
        if (bg != null) {
            Drawable drawable = setColorFilterWithBitmap(context, bg, color);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageDrawable(drawable);
        } else {
            imageView.setImageBitmap(null);
            imageView.setBackgroundColor(color);
        }
    }

    /**
     * 回收 ImageView 占用的内存, 尽量与 blurImageView 成对使用 避免 bitmap 占用内存
     */
    public static void recycleImageViews(List<ImageView> imageViews) {
        // For each view, recycles the bitmap behind a BitmapDrawable, clears the image and
        // detaches the drawable's callback. A recycled bitmap can no longer be drawn, so no other
        // view may still show it. Any exception silently ends the loop, leaving later views
        // untouched.
        if (imageViews == null || imageViews.size() == 0) {
            return;
        }
        try {
            for (int i = 0; i < imageViews.size(); i++) {
                ImageView imageView = imageViews.get(i);
                Drawable drawable = imageView.getDrawable();
                if (null != drawable && drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    bitmap.recycle();
                }
                imageView.setImageBitmap(null);
                if (null != drawable) {
                    drawable.setCallback(null);
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Single-view form of recycleImageViews; views that are not ImageViews are ignored, and
     * exceptions propagate to the caller.
     */
    public static void recycleViewImage(View view) {
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            Drawable drawable = imageView.getDrawable();
            if (null != drawable && drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                bitmap.recycle();
            }
            imageView.setImageBitmap(null);
            if (null != drawable) {
                drawable.setCallback(null);
            }
        }
    }

    /**
     * Fills the whole bitmap in place with a rectangle of colorFilter, with zero corner radii so
     * the corners stay square, then wraps it in a drawable. A translucent colour tints the image
     * and an opaque one hides it. The bitmap must be mutable because it is drawn on directly.
     */
    public static Drawable setColorFilterWithBitmap(Context context, Bitmap bitmap, int colorFilter) {
        Paint paint = new Paint();
        paint.setColor(colorFilter);
        RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRoundRect(rectF, 0, 0, paint);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * 将文本转换为二维码
     */
    public static Bitmap createQrCodeBitmap(String text, int width, int height) {
        // Encodes text as a QR matrix, trims it with trimBitMatrix and maps set modules to opaque
        // black and the rest to opaque white. The bitmap therefore takes the trimmed matrix's
        // size, which can be smaller than the width and height requested. Returns null for empty
        // text or when encoding throws.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            BitMatrix qrCodeMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
            qrCodeMatrix = trimBitMatrix(qrCodeMatrix);
            int widthG = qrCodeMatrix.getWidth();
            int height2 = qrCodeMatrix.getHeight();
            int[] pixels = new int[widthG * height2];
            for (int y = 0; y < height2; y++) {
                for (int x = 0; x < widthG; x++) {
                    if (qrCodeMatrix.get(x, y)) {
                        // Row-major index; it matches the stride widthG passed to setPixels below.
                        pixels[y * widthG + x] = 0xff000000;
                    } else {
                        pixels[y * widthG + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthG, height2, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthG, 0, 0, widthG, height2);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static BitMatrix trimBitMatrix(BitMatrix qrCodeMatrix) {
        // getEnclosingRectangle yields left, top, width and height of the set bits. The +1 copies
        // one extra column and row past that rectangle. Example: a symbol at (16,16) spanning
        // 25x25 cells produces a 26x26 matrix.
        int[] rec = qrCodeMatrix.getEnclosingRectangle();
        int leftPadding = rec[0];
        int topPadding = rec[1];
        int width = rec[2] + 1;
        int height = rec[3] + 1;
        BitMatrix matrix = new BitMatrix(width, height);
        matrix.clear();
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (qrCodeMatrix.get(leftPadding + x, topPadding + y)) {
                    matrix.set(x, y);
                }
            }
        }
        return matrix;
    }

    /**
     * A BitmapDrawable hands back its own bitmap rather than a copy, so later edits show in the
     * drawable. Any other drawable is rendered into a new ARGB bitmap at its intrinsic size, or
     * 1x1 when that size is not positive. A null drawable reaches getIntrinsicWidth and throws
     * NullPointerException.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            if (bd.getBitmap() != null) {
                bitmap = bd.getBitmap();
            } else {
                bitmap = null;
            }
        } else {
            if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /*将64bitmap编码变成文件*/
    public static String saveBase64ToFile(String imageDataString, String fileNamePath) {
        // Decodes Base64 with DEFAULT flags and writes the bytes to fileNamePath, replacing any
        // existing file. Returns the path on success and an empty string on any failure, including
        // malformed Base64. The stream is closed in finally either way.
        FileOutputStream fileOutputStream = null;
        try {
            // Converting a Base64 String into Image byte array
            byte[] imageByteArray = Base64.decode(imageDataString, Base64.DEFAULT);
            for (int i = 0; i < imageByteArray.length; i++) {
                if (imageByteArray[i] < 0) {
                    imageByteArray[i] += 256;
                }
            }

            fileOutputStream = new FileOutputStream(fileNamePath);
            fileOutputStream.write(imageByteArray);
            fileOutputStream.flush();

        } catch (Exception e) {
            fileNamePath = "";
        } finally {
            try {
                if(fileOutputStream!=null) {
                    fileOutputStream.close();
                }
            } catch (Exception io) {
                io.printStackTrace();
            }
        }
        return fileNamePath;
    }


    /*
     * 读取图片 EXIF 方向对应的旋转角度
     * */
    public static int getExifRotation(String picturePath) {
        // Maps the EXIF orientation tag to 90, 180 or 270 degrees for rotateBitmapByExif. A
        // missing tag, any other orientation value, or an IOException while reading gives 0.
        int rotation;
        try {
            ExifInterface exif = new ExifInterface(picturePath);
            int exifRotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (exifRotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                default:

                    rotation = 0;
                    break;
            }

        } catch (IOException e) {
            rotation = 0;
            e.printStackTrace();
        }

        return rotation;
    }

    //获取布局view相关bitmap
    public static Bitmap measureViewToBitmap(View view) {
        // UNSPECIFIED specs let the view size itself to its content. The layout at the origin then
        // gives drawViewToBitmap a non-zero measured size; a view never measured would report 0,
        // which createBitmap rejects.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return drawViewToBitmap(view);
    }

    /**
     * glide 加载图片，并以包名区分缓存 key
     */

    public static void loadRotatedImage(Context glideContext, String cover, ImageView imageView, long defaultId) {
        // frameOf picks the video frame at defaultId microseconds, and OPTION_CLOSEST takes the
        // nearest frame instead of a nearby keyframe. The transformation hands the bitmap back
        // unchanged, so it only affects the cache key.
        RequestOptions options = RequestOptions.frameOf(defaultId);
        options.set(VideoDecoder.FRAME_OPTION, MediaMetadataRetriever.OPTION_CLOSEST);
        options.transform(new BitmapTransformation() {
            @Override
            protected Bitmap transform(@NonNull BitmapPool pool,
                            @NonNull Bitmap toTransform,
                            int outWidth,
                            int outHeight) {

                return toTransform;
            }

            @Override
            public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
                try {
                    // Mixing the package name into the disk cache key keeps results cached under
                    // this transformation separate per package.
                    messageDigest.update((glideContext.getPackageName() + "RotateTransform").getBytes("utf-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        Glide.with(glideContext)
                .load(cover)
                .apply(options)
                .into(imageView);
    }


    //根据旋转角度旋转图片
    public static Bitmap rotateBitmapByExif(Bitmap bitmap, String picturePath) {
        // For a non-zero rotation, returns a new rotated bitmap, filtered for smoother sampling;
        // width and height swap for 90 and 270. Otherwise the same instance comes back. The input
        // is never recycled here.
        Bitmap newBitmap;
        int rotation = getExifRotation(picturePath);
        if (rotation != 0) {
            Matrix matrix = new Matrix();

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            matrix.setRotate(rotation);
            newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        } else {
            newBitmap = bitmap;
        }

        return newBitmap;
    }

    /**
     * 保存图片到图片目录，返回这个bitmap文件
     */
    public static File saveBitmapToFile(Context context, Bitmap originBitmap, String bitmapFileName) {
        File bitmapFile;
        // Writes originBitmap as JPEG at quality 100 into the pictures directory and registers it
        // with the gallery. Returns null when external storage is not mounted. The name is joined
        // to the directory without a separator, so the directory string must end with one.
        String SDStatus = Environment.getExternalStorageState();
        boolean SDCardExist = SDStatus.equals(Environment.MEDIA_MOUNTED);
        if (SDCardExist) {
            String packagePath = ImageStoreKt.getPicturesDirectory(context);
            File imageDir = new File(packagePath);
            if (!imageDir.exists()) {
                imageDir.mkdirs(); // 如果没有images本地目录文件夹，则新创建
            }

            bitmapFile = null;
            try {
                bitmapFile = new File(packagePath + bitmapFileName);
                if (!bitmapFile.exists()) {
                    bitmapFile.createNewFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return null;
        }

        FileOutputStream out = null;
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        try {
            out = new FileOutputStream(bitmapFile);
            originBitmap.compress(format, 100, out);
            out.flush();
            out.close();
            // The bitmap is recycled after a successful write, so the caller must not draw it
            // again.
            originBitmap.recycle();
        } catch (Exception e) {
            Logger.log("insertError", e.getMessage());
        } finally {
            // The second close is harmless after the one above. Gallery registration in this block
            // runs even when writing failed, and the File is still returned in that case.
            try {
                if(out!=null){
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //保存到预览栏目
            FileUtil.saveImageToGallery(context, bitmapFile);
        }

        return bitmapFile;
    }

    public static boolean saveBitmapToPath(Context context, Bitmap originBitmap, String bitmapFileName, String cachePath, boolean isGallerySave) {
        // Same flow as saveBitmapToFile, but into cachePath, with a boolean result. It is true
        // only when the compress, flush and close sequence completes without throwing. A failed
        // write deletes the file, and gallery registration runs whenever isGallerySave is set,
        // even after a failure.
        boolean success = false;
        String SDStatus = Environment.getExternalStorageState();
        boolean SDCardExist = SDStatus.equals(Environment.MEDIA_MOUNTED);
        File bitmapFile = null;
        if (SDCardExist) {
            File imageDir = new File(cachePath);
            try {
                if (!imageDir.exists()) {
                    imageDir.mkdirs();  // 如果没有images本地目录文件夹，则新创建
                }
                bitmapFile = new File(cachePath + bitmapFileName);
                if (!bitmapFile.exists()) {
                    bitmapFile.createNewFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            return false;
        }

        FileOutputStream out = null;
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        try {
            out = new FileOutputStream(cachePath + bitmapFileName);
            originBitmap.compress(format, 100, out);
            out.flush();
            out.close();
            originBitmap.recycle();
            success = true;
        } catch (Exception e) {
            //图片创建失败 删除此文件
            if (bitmapFile != null && bitmapFile.exists()) {
                bitmapFile.delete();
            }
            success = false;
        } finally {
            try {
                if(out!=null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //保存到预览栏目
            if (isGallerySave) {
                FileUtil.saveImageToGallery(context, bitmapFile);
            }

        }

        return success;
    }

    //将view转成bitmap
    public static Bitmap drawViewToBitmap(View view) {

        // Renders the view at its measured size into an RGB_565 bitmap. That format has no alpha,
        // so the white fill shows through wherever the view is transparent. A zero measured size
        // makes createBitmap throw.
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

        Canvas c = new Canvas(bmp);

        c.drawColor(Color.WHITE);

        //将该 view 显示的图片数据放入到 bitmap
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());

        view.draw(c);
        // Detaches the canvas from the bitmap once drawing is done.
        c.setBitmap(null);

        return bmp;
    }

    //获取控件截图 bitmap
    public static Bitmap captureViewDrawingCache(View view) {
        // Builds the drawing cache with a white background and copies it. The copy is needed
        // because destroyDrawingCache releases the cache bitmap.
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheBackgroundColor(Color.WHITE);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }


    /**
     * Works on a mutable copy of rawImage and shows that copy first. It then draws the copy onto
     * itself scaled into a 300x350 box at the origin. Finally it replaces the view's image with a
     * rounded-corner version of the result.
     */
    public void showBitmapWithBorder(Bitmap rawImage, ImageView cutImageView) {


        Bitmap bitmap = rawImage.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
        //绘制矩形
        canvas.drawRect(10, 20, 100, 100, paint);

        cutImageView.setImageBitmap(bitmap);


        Rect srcRect = new Rect(0, 0, rawImage.getWidth(), rawImage.getHeight());
        Rect dstRect = new Rect(0, 0, 300, 350);

        Paint paint1;
        paint1 = new Paint();
        paint1.setDither(true);
        paint1.setFilterBitmap(true);

        canvas.drawBitmap(bitmap, srcRect, dstRect, paint1);


        //绘制完成后，设置回到ImageView中加载。
        cutImageView.setImageBitmap(toRoundedCorners(bitmap));
    }

    /**
     * Clears a same-size ARGB bitmap to transparent and paints a black rounded rectangle with
     * 30-px radii as a mask. It then draws rawImage with SRC_IN, so only pixels inside the mask
     * keep colour. Returns rawImage itself if anything throws.
     */
    public Bitmap toRoundedCorners(Bitmap rawImage) {
        Bitmap roundPhoto = null;
        try {
            roundPhoto = Bitmap.createBitmap(rawImage.getWidth(), rawImage.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(roundPhoto);

            Paint paintX = new Paint();
            Rect rectF = new Rect(0, 0, rawImage.getWidth(), rawImage.getHeight());

            RectF ref = new RectF(new Rect(0, 0, rawImage.getWidth(), rawImage.getHeight()));

            paintX.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);

            paintX.setColor(Color.BLACK);
            canvas.drawRoundRect(ref, 30, 30, paintX);


            // SRC_IN keeps source pixels only where the mask already has alpha, which cuts the
            // corners to transparent.
            paintX.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(rawImage, new Rect(0, 0, rawImage.getWidth(), rawImage.getHeight()), rectF, paintX);

        } catch (Exception e) {
            roundPhoto = rawImage;
        }

        return roundPhoto;
    }


}
