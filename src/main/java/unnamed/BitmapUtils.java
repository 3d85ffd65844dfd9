/*
 * Static helpers for Android bitmaps: they load pictures from content URIs, files and URLs,
 * rescale or crop them, encode them as JPEG into files or byte arrays under size limits, draw
 * rounded corners and reflections, and detect image types from leading bytes. Most methods stand
 * alone and build their result by passing a scaling Matrix to Bitmap.createBitmap. The network
 * paths leave the calling thread: getImageSizeAsync uses an AsyncTask, and loadBitmap uses a
 * one-task executor whose fetchRoundedBitmap posts its bitmap or error back to the main looper.
 * The only mutable shared state is cachedBitmap, which loadBitmapFromUri writes.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.dalronia.carrytreasure.utils.file.FileUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
	public static final String SDCARD_PATH = "/sdcard";
	public static final String SDCARD_MNT_PATH = "/mnt/sdcard";

	/**
	 * Holds the last bitmap decoded by loadBitmapFromUri. It is overwritten by each successful
	 * decode and is a strong static reference, so that bitmap stays in memory until it is
	 * replaced.
	 */
	public static Bitmap cachedBitmap;

	/**
	 * Receives the display size worked out by getImageSizeAsync. It is called from onPostExecute,
	 * so it runs on the main thread.
	 */
	public interface SizeCallback {
		void onSizeReady(int w, int h);
	}

	@SuppressLint("StaticFieldLeak")
	public static void getImageSizeAsync(String imageUrl, final SizeCallback cb) {
		new AsyncTask<String,Void,Void>() {
			// These defaults are what the callback gets whenever the lookup throws, for example on
			// a bad URL or a failed request.
			public int dw = 180, dh = 180;
			@Override
			public Void doInBackground(String... params) {
				String url = params[0];
				try {
					ImageInfo imageInfo = HttpUtil.getImageInfo(new URL(url));
					int originW = (int)imageInfo.getWidth();
					int originH = (int)imageInfo.getHeight();
					// The reported size is a third of the original, using integer division. For
					// example, 900x600 gives 300x200, and 100x50 gives 33x16.
					dw = originW/3;
					dh = originH/3;
				} catch (Exception ignored) {
				}
				return null;
			}

			@Override
			public void onPostExecute(Void unused) {
				super.onPostExecute(unused);
				cb.onSizeReady(dw,dh);
			}
		}.execute(imageUrl,null,null);
	}


	public static final int CONST_0 = 0;
public static final int CONST_1 = 1;
public static final int CONST_2 = 2;
public static final int CONST_3 = 3;
public static final int CONST_4 = 4;

public static Drawable toDrawable(Bitmap b) {
	return new BitmapDrawable(b);
}

public static void saveBitmapDefault(Context context, String filePath, Bitmap b) throws IOException{
	saveBitmapInternal(context, filePath, b, 100);
}
	public static Bitmap processBitmap(Bitmap input, int radius) {
		return BitmapEffects.process(input, radius);
	}

/**
 * Returns the "_data" column of the first row. When the query gives no cursor or no rows, it
 * returns the URI's own string instead. getColumnIndexOrThrow throws IllegalArgumentException if
 * the provider lacks that column, and the value returned may be null.
 */
public static String getPathFromUri(Uri paramUri, Activity activity) {
	String[] arrayOfString = new String[1];
	arrayOfString[0] = "_data";
	Cursor localCursor = activity.getContentResolver().query(paramUri, arrayOfString, null, null, null);
	if (localCursor != null) {
		if (!localCursor.moveToFirst()) {
			localCursor.close();
			return paramUri.toString();
		}
		int i = localCursor.getColumnIndexOrThrow(arrayOfString[CONST_0]);
		String str = localCursor.getString(i);
		localCursor.close();
		return str;
	}
	return paramUri.toString();
}

/**
 * Decodes the image only when the query returns a cursor that has a "_display_name" column. It
 * returns null when there is no cursor, no such column, or the decode fails.
 */
public static Bitmap loadBitmapFromUri(Uri uri, Activity activity) {
	String[] arrayOfString = new String[CONST_2];
	arrayOfString[0] = "_data";
	arrayOfString[1] = "_display_name";
	Cursor localCursor = activity.getContentResolver().query(uri, arrayOfString, null, null, null);
	if (localCursor != null) {
		localCursor.moveToFirst();
		int i = localCursor.getColumnIndex(arrayOfString[1]);
		final Bitmap[] result = new Bitmap[1];
		if (i != -1) {
			// run() is called directly rather than start(), so the decode finishes on the calling
			// thread before result[0] is read.
			new Thread(new Runnable() {
				public void run() {
					try {
						Bitmap localBitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
						result[0] = localBitmap;
						cachedBitmap = localBitmap;
						return;
					} catch (FileNotFoundException localFileNotFoundException) {
						localFileNotFoundException.printStackTrace();
						return;
					} catch (IOException localIOException) {
						localIOException.printStackTrace();
					}
				}
			}).run();
		}
		localCursor.close();
		// Returns the bitmap decoded by this call, or null when none was decoded.
		return result[0];
	}
	return null;
}


	/**
	 * Writes b as a quality-100 JPEG to realPath/fileName, creating the directories and the file
	 * first. It returns that File even when an IOException was caught and only logged, so a
	 * returned File does not prove the write succeeded.
	 */
	public static File saveBitmapToDir(Bitmap b, String fileName, String realPath) {
	File dir = null;
		try{
			dir = new File(realPath);
			if(!dir.exists()){
				dir.mkdirs();
			}
            dir = new File(realPath, fileName);
            if(!dir.exists()){
                dir.createNewFile();
            }
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(dir));
			b.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();

		}catch(IOException ioe){
			ioe.printStackTrace();
		}
	return dir;
	}

/**
 * Writes to an app-private file named filePath with mode 0 (Context.MODE_PRIVATE), replacing any
 * existing content. It returns silently when any argument is null. Other exceptions are caught and
 * dropped, so the method never actually throws the declared IOException.
 */
public static void saveBitmapInternal(Context context, String filePath, Bitmap b, int quality) throws IOException {
	if ((b == null) || (filePath == null)||context ==null) {
		return;
	}
	FileOutputStream fos = null;
	ByteArrayOutputStream baos = null;
	try {
		fos = context.openFileOutput(filePath, CONST_0);
		baos = new ByteArrayOutputStream();
		// The whole JPEG is encoded into memory first, then written in one call.
		b.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		fos.write(baos.toByteArray());
		fos.close();
    } catch (Exception ex) {
        if (baos != null) {
            try {
                baos.close();
            }
            catch (Exception ignored) {

            }
        }
        if (fos != null) {
            try {
                fos.close();
            }
            catch (Exception localException3) {}
            return;
        }
        return;
    } finally {
		try {
			if (baos != null) {
				baos.close();
			}
			if (fos != null) {
				fos.close();
			}
		} catch (Exception localException4) {
            //ignore
		}
	}
}

/**
 * dpath must contain File.separator. For "/sdcard/a/b.jpg" the parent "/sdcard/a" is created if
 * absent. With no separator, pos is -1 and substring throws StringIndexOutOfBoundsException. A
 * null bitmap returns without writing, and a null context skips the gallery notification.
 */
public static void saveBitmapToPath(Context context, String dpath, Bitmap bitmap, int quality) throws IOException{
	if (bitmap == null) {
		return;
	}
	int pos = dpath.lastIndexOf(File.separator);
	String dir = dpath.substring(CONST_0, pos);
	File tempDir = new File(dir);
	if (!tempDir.exists()) {
		tempDir.mkdirs();
	}
	BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(dpath));
	bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
	bos.flush();
	bos.close();
	if (context != null) {
		notifyMediaScan(context, dpath);
	}
}

/**
 * Forces the output to exactly 50x50 without keeping the aspect ratio. For example, 200x100 scales
 * by 0.25 across and 0.5 down.
 */
public static Bitmap createThumbnail(Bitmap inputBitmap) {
	int width = inputBitmap.getWidth();
	int height = inputBitmap.getHeight();
	int newWidth = 50;
	int newHeight = 50;
	float scaleX = (float) newWidth / width;
	float scaleY = (float) newHeight / height;
	Matrix localMatrix = new Matrix();
	localMatrix.postScale(scaleX, scaleY);
	return Bitmap.createBitmap(inputBitmap, 0, 0, width, height, localMatrix, true);
}

/**
 * sizes is {width, height}. When either side exceeds maxWidth, both sides are scaled so the longer
 * one equals maxWidth. For example, {1200, 800} with 600 gives a factor of 0.5 and {600, 400}.
 * Otherwise the same array is returned, not a copy.
 */
public static int[] computeScaledSize(int[] sizes, int maxWidth) {
	if ( sizes[0] > maxWidth ||sizes[1] > maxWidth ) {
		double percent = (double)maxWidth/Math.max(sizes[0], sizes[1]);
		return new int[]{(int)(sizes[CONST_0]*percent), (int)(sizes[CONST_1]*percent)};
	}  else {
		return sizes;
	}
}

/**
 * Scales both axes by the same factor. It returns null on any exception, including a null input.
 */
public static Bitmap scaleBitmap(Bitmap inputBitmap, float scale) {
	Bitmap localBitmap = null;
	try {
		int width = inputBitmap.getWidth();
		int height = inputBitmap.getHeight();
		Matrix localMatrix = new Matrix();
		localMatrix.postScale(scale, scale);
		 localBitmap = Bitmap.createBitmap(inputBitmap, 0, 0, width, height, localMatrix, true);
	} catch (Exception ex) {
		ex.printStackTrace();
		localBitmap = null;
	}
	return localBitmap;
}

/**
 * Non-positive targets return the input unchanged, and a source with a zero side returns null.
 * This keeps the divisions below away from zero.
 */
public static Bitmap resizeBitmap(Bitmap inputBitmap, int newWidth, int newHeight) {
	if (inputBitmap == null) {
		return null;
	}
	if (newHeight <= 0 || newWidth <= 0) {
		return inputBitmap;
	}
	int width = inputBitmap.getWidth();
	int height = inputBitmap.getHeight();
	if (width <= 0 || height <= 0) {
		return null;
	}
	Matrix localMatrix = new Matrix();
	localMatrix.postScale(1.0F * newWidth / width, 1.0F * newHeight / height);
	return Bitmap.createBitmap(inputBitmap, 0, 0, width, height, localMatrix, true);
}

/**
 * Only shrinks: a bitmap at least as wide as the screen is scaled to the screen width, keeping its
 * aspect ratio. For example, a 1440-wide bitmap on a 1080-pixel screen uses 0.75. Narrower bitmaps
 * keep a scale of 1.
 */
public static Bitmap scaleToScreenWidth(Activity activity, Bitmap bitmap) {
	DisplayMetrics metrics = new DisplayMetrics();
	activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	int screenWidth = metrics.widthPixels;
	int bHeight = bitmap.getHeight();
	int bWidth = bitmap.getWidth();
	float scale = 1F;
	if (bWidth >= screenWidth) {
		scale = (float) screenWidth / bWidth;
	}
	Matrix matrix = new Matrix();
	matrix.postScale(scale, scale);
	return Bitmap.createBitmap(bitmap,0,0, bitmap.getWidth(), bitmap.getHeight(), matrix,true);
}

/**
 * Hands the saved file to FileUtil.saveImageToGallery.
 */
public static void notifyMediaScan(Context activity, String imagefile) {
	File image = new File(imagefile);
	FileUtil.saveImageToGallery(activity, image);
}

/**
 * Unlike resizeBitmap, there are no guards on the sizes here. A bitmap with a zero side makes the
 * scale factors infinite or NaN.
 */
public static Bitmap scaleBitmapExact(Bitmap inputBitmap, int newWidth, int newHeight) {
	if (inputBitmap != null) {
		int width = inputBitmap.getWidth();
		int height = inputBitmap.getHeight();
		Matrix localMatrix = new Matrix();
		localMatrix.postScale(1.0F * newWidth / width, 1.0F * newHeight / height);
		return Bitmap.createBitmap(inputBitmap, 0, 0, width, height, localMatrix, true);
	}
	return null;
}

/**
 * Scales by the factor that fits the shorter side, then trims the longer side equally from both
 * ends. If the target is relatively longer than the source along that side, the trim becomes
 * negative, createBitmap throws, and the method returns null.
 */
public static Bitmap cropCenter(Bitmap inputBitmap, int targetWidth, int targetHeight) {
	int width = inputBitmap.getWidth();
	int height = inputBitmap.getHeight();
	float scaleX = 0.0F;
	float scaleY = 0.0F;
	int circleX =0;
	int circleY =0;
	Matrix localMatrix = new Matrix();
	if (width > height) {
		scaleX = scaleY = 1.0F * targetHeight / height;
		circleY = 0;
		// circleX is the left trim that keeps the centre at the target aspect. For example,
		// 400x200 cropped to 100x100 gives (400 - 100*200/100)/2 = 100. The crop is then (width -
		// 2 * circleX) wide, so both sides are trimmed equally.
		circleX = (width - targetWidth * height / targetHeight) / 2;
	} else if (width < height) {
		scaleX = scaleY = 1.0F * targetWidth / width;
		circleX = 0;
		// For example, 200x400 cropped to 100x100 gives a scale of 0.5 and circleY = (400 -
		// 100*200/100)/2 = 100. The 200x200 middle then becomes 100x100.
		circleY = (height - targetHeight * width / targetWidth) / 2;
	} else {
		// A square source uses only targetWidth, so a non-square target yields a square result.
		scaleX = scaleY = 1.0F * targetWidth / width;
		circleX = 0;
		circleY = 0;
	}
	localMatrix.postScale(scaleX, scaleY);
	Bitmap b = null;
	try {
		b = Bitmap.createBitmap(inputBitmap, circleX, circleY, width - 2 * circleX, height - 2 * circleY, localMatrix, true);
	} catch (Exception ex) {
		ex.printStackTrace();
	}
	return b;
}

/**
 * Scales inputBm towards exWidth x exHeight and returns it as JPEG bytes. A null input gives an
 * empty array.
 */
public static byte[] compressBitmapToBytes(Bitmap inputBm, int exWidth, int exHeight, boolean fullfil) {
	if (inputBm == null) {
		return new byte[0];
	}
	float simpleWidth = 0.0F;
	float simpleHeight = 0.0F;
	// When both sides are below the target, the factors enlarge the picture. Otherwise each factor
	// is cut to four decimals, rounding down.
	if ((inputBm.getWidth() < exWidth) && (inputBm.getHeight() < exHeight)) {
		simpleWidth = 1.0F * exWidth / inputBm.getWidth();
		simpleHeight = 1.0F * exHeight / inputBm.getHeight();
	} else {
		simpleWidth = new BigDecimal(exWidth).divide(new BigDecimal(inputBm.getWidth()), CONST_4, BigDecimal.ROUND_DOWN)
				.floatValue();
		simpleHeight = new BigDecimal(exHeight).divide(new BigDecimal(inputBm.getHeight()), CONST_4,
				BigDecimal.ROUND_DOWN).floatValue();
	}
	// fullfil applies the smaller factor to both axes, so the aspect ratio is kept and the picture
	// fits the box. For example, 2000x1000 into 1000x1000 gives 0.5 and 1.0, so both become 0.5
	// and the result is 1000x500.
	if (fullfil) {
		if (simpleWidth < simpleHeight) {
			simpleHeight = simpleWidth;
		} else {
			simpleWidth = simpleHeight;
		}
	}
	Matrix localMatrix = new Matrix();
	localMatrix.postScale(simpleWidth, simpleHeight);
	Bitmap localBitmap;
	ByteArrayOutputStream baos = null;
	try {
		baos = new ByteArrayOutputStream();
		localBitmap = Bitmap.createBitmap(inputBm, CONST_0, CONST_0, inputBm.getWidth(), inputBm.getHeight(), localMatrix, true);
		if ((localBitmap.getWidth() < exWidth) && (localBitmap.getHeight() < exHeight)) {
			localBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		} else {
			localBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			// While the JPEG is above 512 KB, it is re-encoded at quality 100, 90, and so on down
			// to 10. The loop ends when i reaches 0, so the result can still be over 512 KB.
			for (int i = 100;(baos.toByteArray().length / 1024 > 512) && (i > 0);) {
				baos.reset();
				localBitmap.compress(Bitmap.CompressFormat.JPEG, i, baos);
				i -= 10;
			}
		}
	} catch (Exception ex) {
		//ignore exception
	} finally {
		try {
			if (baos != null) {
				baos.close();
			}
		} catch (Exception localException2) {
            //ignore exception
		}
	}
	// baos is always set before anything in the try can throw, so after a failure this returns
	// whatever was written, possibly nothing. Closing a ByteArrayOutputStream does not discard its
	// data, so toByteArray still works here.
	if (baos != null) {
		return baos.toByteArray();
	}
	return new byte[0];
}

	/**
	 * Reads the whole file in 1 KB chunks after FileUtil.stripFilePrefix. If reading fails
	 * partway, the bytes read so far are returned, and an empty or null path gives an empty array.
	 */
	public static byte[] readFileBytes(String filePath) {
		if(StringUtils.isEmptyOrNull(filePath)){
			return new byte[0];
		}
		FileInputStream fis = null;
		ByteArrayOutputStream output = null;
		try {
			output = new ByteArrayOutputStream();
			fis = new FileInputStream(new File(FileUtil.stripFilePrefix(filePath)));
			byte[] temp = new byte[1024];
			int len = -1;
			while( (len = fis.read(temp))!=-1){
				output.write(temp, 0, len);
			}
		} catch (Exception localException2) {
			localException2.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException localException7) {
				localException7.printStackTrace();
			}
		}
		if (output != null) {
		    Logger.log("fileSizeResult", "size = " + output.toByteArray().length
                    + ",result = " + (output.toByteArray().length/1024));
			return output.toByteArray();
		}
		return new byte[0];
	}

/**
 * Like compressBitmapToBytes, but it decodes from a file and its size cap is a parameter given in
 * megabytes. An empty path or an undecodable file yields an empty array.
 */
public static byte[] compressImageFile(String srcPath, int exWidth, int exHeight, boolean fullfil,int size) {
	if(StringUtils.isEmptyOrNull(srcPath)){
		return new byte[0];
	}
	Bitmap largeBitmap = BitmapFactory.decodeFile(FileUtil.stripFilePrefix(srcPath));
	if (largeBitmap == null) {
		return new byte[0];
	}
	float scaleX = 0.0F;
	float scaleY = 0.0F;
	if ((largeBitmap.getWidth() < exWidth) && (largeBitmap.getHeight() < exHeight)) {
		scaleX = 1.0F * exWidth / largeBitmap.getWidth();
		scaleY = 1.0F * exHeight / largeBitmap.getHeight();
	} else {
		// A rounding mode of 1 is BigDecimal.ROUND_DOWN, so the factors are cut to four decimals
		// as in compressBitmapToBytes.
		scaleX = new BigDecimal(exWidth).divide(new BigDecimal(largeBitmap.getWidth()), 4, 1).floatValue();
		scaleY = new BigDecimal(exHeight).divide(new BigDecimal(largeBitmap.getHeight()), 4, 1).floatValue();
	}
	if (fullfil) {
		if (scaleX < scaleY) {
			scaleY = scaleX;
		} else {
			scaleX = scaleY;
		}
	}
	Matrix localMatrix = new Matrix();
	localMatrix.postScale(scaleX, scaleY);
	FileInputStream fis = null;
	ByteArrayOutputStream baos = null;
	try {
		// baos first receives the source file's raw bytes, whose size is logged; on both paths the
		// buffer is then reset and the scaled JPEG is written in their place.
		baos = new ByteArrayOutputStream();
		fis = new FileInputStream(new File(FileUtil.stripFilePrefix(srcPath)));
		byte[] temp = new byte[1024];
		int len = -1;
		while( (len = fis.read(temp))!=-1){
			baos.write(temp, 0, len);
		}
		Bitmap localBitmap = Bitmap.createBitmap(largeBitmap, 0, 0, largeBitmap.getWidth(), largeBitmap.getHeight(), localMatrix, true);
		// An enlarged picture is written once at quality 100 with no size limit applied.
		if ((localBitmap.getWidth() < exWidth) && (localBitmap.getHeight() < exHeight)) {
			baos.reset();
			localBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		} else {
            Logger.log("fileSizeCompress", "size = " + baos.toByteArray().length
                    + ",result = " + (baos.toByteArray().length/1024));
            baos.reset();
            localBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int options = 100;
			// Loops while the buffer is above size megabytes (size * 1024 KB), stepping quality
			// down by one each pass and stopping once quality reaches zero. The first check runs
			// on the scaled picture at quality 100, so a picture already under the limit keeps
			// that.
			while ((baos.toByteArray().length / 1024 > size * 1024)) {
				baos.reset();
                localBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                Logger.log("fileSizeOption", "options = " + options);
                --options;
                if (options <= 0) {
                    break;
                }
                Logger.log("fileSizeCompressing", "size = " + baos.toByteArray().length
                        + ",result = " + (baos.toByteArray().length/1024));
			}
            Logger.log("fileSizeAfter", "size = " + baos.toByteArray().length
                    + ",result = " + (baos.toByteArray().length/1024));
		}
	} catch (Exception localException3) {
        localException3.printStackTrace();
	} finally {
		try {
			if (fis != null) {
				fis.close();
			}
			if (baos != null) {
				baos.close();
			}
		} catch (Exception localException4) {
            localException4.printStackTrace();
		}
	}
	if (baos != null) {
        Logger.log("fileSizeResult", "size = " + baos.toByteArray().length
                + ",result = " + (baos.toByteArray().length/1024));
		return baos.toByteArray();
	}
	return new byte[0];
}

/**
 * Returns a bitmap 1.5 times as tall as the original. The original is drawn on top, then a 4-pixel
 * band painted with a default Paint, then the original's lower half flipped vertically. The
 * flipped part is taken from rows height/2 downwards, despite the variable's name.
 */
public static Bitmap createReflection(Bitmap originalBitmap) {
	int width = originalBitmap.getWidth();
	int height = originalBitmap.getHeight();
	int imageReverseGap = 4;
	Matrix matrix = new Matrix();
	matrix.preScale(1F, -1F);
	Bitmap topHalf = Bitmap.createBitmap(originalBitmap, 0, height/2, width, height/2, matrix, false );
	Bitmap combinedBitmap = Bitmap.createBitmap(width, (height + height/2), Bitmap.Config.ARGB_8888);
	Canvas canvas = new Canvas(combinedBitmap);
	canvas.drawBitmap(originalBitmap, 0, 0, null);
	Paint spacePaint = new Paint();
	canvas.drawRect(0, height, width,height + imageReverseGap , spacePaint );
	canvas.drawBitmap(topHalf, 0, height+imageReverseGap, null);
	Paint paint = new Paint();
	LinearGradient shader = new LinearGradient(0, originalBitmap.getHeight(), 0,
			combinedBitmap.getHeight() + imageReverseGap, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
	paint.setShader(shader);
	// DST_IN keeps the pixels already drawn, weighted by the gradient's alpha. The reflection
	// therefore fades out towards the bottom, while the original above the gradient's start is
	// untouched.
	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	canvas.drawRect(0, height, width, combinedBitmap.getHeight() + imageReverseGap, paint);
	return combinedBitmap;

}

/**
 * Renders the drawable at its intrinsic size. Opaque drawables use RGB_565, which has no alpha
 * channel; all others use ARGB_8888. A drawable with no intrinsic size reports -1, and
 * createBitmap then throws IllegalArgumentException.
 */
public static Bitmap drawableToBitmap(Drawable drawable) {
	Bitmap bitmap = null;
	int width = drawable.getIntrinsicWidth();
	int height = drawable.getIntrinsicHeight();
	Bitmap.Config config = (drawable.getOpacity() != PixelFormat.OPAQUE) ? Bitmap.Config.ARGB_8888
			: Bitmap.Config.RGB_565;
	bitmap = Bitmap.createBitmap(width, height, config);
	Canvas canvas = new Canvas(bitmap);
	drawable.setBounds(0, 0, width, height);
	drawable.draw(canvas);
	return bitmap;
}
	/**
	 * onError is called from deliverError with an empty message.
	 */
	public interface BitmapCallback {
		void onBitmapReady(Bitmap bitmap);
		void onError(String error);
	}

	/* Names the screens use for the helpers of this class. */
	public static void loadBitmap(Context ctx, String url, BitmapCallback cb) {
		downloadRoundedBitmapAsync(ctx, url, cb);
	}

	/** The picture with the QR code of text drawn in (see ImageUtils.drawQrCodeOnBitmap). */
	public static Bitmap composeQrCode(Context context, Bitmap bmp, String text) {
		return ImageUtils.drawQrCodeOnBitmap(context, bmp, text);
	}

	/**
	 * Delegates to ImageUtils.saveBitmapToFile and returns its File.
	 */
	public static File saveBitmap(Context context, Bitmap bmp, String fileName) {
		return ImageUtils.saveBitmapToFile(context, bmp, fileName);
	}

	/**
	 * A new single-thread executor is created for each call. shutdown() does not cancel the task
	 * already queued, so the download still runs, and the thread ends when it finishes.
	 */
	public static void downloadRoundedBitmapAsync(final Context ctx, String url, BitmapCallback cb) {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			executor.execute(() -> fetchRoundedBitmap(url, cb));
		} catch (Exception e) {

		} finally {
			executor.shutdown();
		}
	}

	/**
	 * Runs on the calling thread and posts the outcome to the main looper, so either callback
	 * method runs on the UI thread. If the stream does not decode, decodeStream returns null,
	 * toRoundedCorners passes the null on, and onBitmapReady receives null.
	 */
	public static void fetchRoundedBitmap(String url, BitmapCallback cb) {
		try {
			InputStream is = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			Bitmap rounded = toRoundedCorners(bitmap, 26.0F);

			new Handler(Looper.getMainLooper()).post(() -> deliverBitmap(cb, rounded));
		} catch (Exception e) {
			new Handler(Looper.getMainLooper()).post(() -> deliverError(cb));
		}
	}

	public static void deliverBitmap(BitmapCallback cb, Bitmap b) {
		cb.onBitmapReady(b);
	}

	public static void deliverError(BitmapCallback cb) {
		cb.onError("");
	}

/**
 * Returns null for a null input, or when both sides are non-positive.
 */
public static Bitmap toRoundedCorners(Bitmap paramBitmap, float paramFloat) {
	if (paramBitmap == null)
		return null;
	int i = paramBitmap.getWidth();
	int j = paramBitmap.getHeight();
	if (i <= 0 && j <= 0)
		return null;
	Bitmap localBitmap1 = Bitmap.createBitmap(paramBitmap.getWidth(), paramBitmap.getHeight(), Bitmap.Config.ARGB_8888);
	Canvas localCanvas = new Canvas(localBitmap1);
	Paint localPaint = new Paint();
	Rect localRect = new Rect(0,0,paramBitmap.getWidth(),paramBitmap.getHeight());
	RectF localRectF = new RectF(localRect);
	localPaint.setAntiAlias(true);
	localCanvas.drawARGB(0, 0, 0, 0);
	localPaint.setColor(0xff424242);
	// The rounded rectangle is the mask: under SRC_IN the source bitmap is drawn only where the
	// rectangle has covered the transparent canvas.
	localCanvas.drawRoundRect(localRectF, paramFloat, paramFloat, localPaint);
	localPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	localCanvas.drawBitmap(paramBitmap, localRect, localRect, localPaint);
	return localBitmap1;
}

/**
 * Returns null when the file is missing or decoding runs out of memory. With
 * opts.inJustDecodeBounds set, it also returns null, and opts receives the outWidth and outHeight.
 */
public static Bitmap decodeBitmapFile(String path, BitmapFactory.Options opts) {
	Bitmap localBitmap = null;
	FileInputStream localFileInputStream = null;
	try {
		File localFile = new File(path);
		localFileInputStream = new FileInputStream(localFile);
		localBitmap = BitmapFactory.decodeStream(localFileInputStream, null, opts);
	} catch (FileNotFoundException localFileNotFoundException) {
		localFileNotFoundException.printStackTrace();
	} catch (OutOfMemoryError localOutOfMemoryError) {
		localOutOfMemoryError.printStackTrace();
	} finally {
		try {
			if (localFileInputStream != null) {
				localFileInputStream.close();
			}
		} catch (Exception localException2) {
		}
	}
	return localBitmap;
}

/**
 * Returns null for a null or missing file, a read error, or a format detectMimeType does not
 * recognise.
 */
public static String getMimeType(File file) {
String mimeType = null;
if ((file != null) && (file.exists())) {
	InputStream stream = null;
	try {
		stream = new FileInputStream(file);
	mimeType = getMimeTypeFromStream(stream);
} catch (IOException localIOException1) {

	if (stream != null) {
		try {
			stream.close();
		} catch (IOException localIOException3) {
		}
	}
} finally {
	if (stream != null) try {
		stream.close();
	} catch (IOException localIOException4) {
	}
}
}
return mimeType;
}

/**
 * A single read may fill fewer than 8 bytes, leaving the rest as zero. The buffer is always 8
 * long, so the length guards in the isX checks pass for this caller.
 */
public static String getMimeTypeFromStream(InputStream stream) {
	if (stream == null) {
		return null;
	}
	try {
		byte[] buffer = new byte[8];
		stream.read(buffer);
		return detectMimeType(buffer);
	} catch (IOException localIOException) {
	}
	return null;
}

/**
 * Sorting by _id descending puts the image with the highest id first, and column 1 is "_data". It
 * returns null when there are no images. managedQuery leaves the cursor's lifetime to the
 * activity.
 */
public static String getLatestImagePath(Activity activity) {
	String[] arrayOfString = new String[CONST_2];
	arrayOfString[0] = "_id";
	arrayOfString[1] = "_data";
	Cursor cursor = activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOfString, null, null,
			"_id desc");
	if ((cursor != null) && (cursor.getCount() > 0)) {
		cursor.moveToFirst();
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			return cursor.getString(1);
		}
	}
	return null;
}

/**
 * Checks JPEG, GIF, PNG and BMP in that order and returns the first match. BMP is reported as
 * "application/x-bmp", and anything else gives null.
 */
public static String detectMimeType(byte[] data) {
	if (isJpeg(data)) {
		return "image/jpeg";
	}
	if (isGif(data)) {
		return "image/gif";
	}
	if (isPng(data)) {
		return "image/png";
	}
	if (isBmp(data)) {
		return "application/x-bmp";
	}
	return null;
}

/**
 * Needs at least two bytes, and shorter input never matches. The constants are negative because
 * Java bytes are signed.
 */
public static boolean isJpeg(byte[] buffer) {
	if (buffer.length < CONST_2) {
		return false;
	}
	return (buffer[0] == -1) && (buffer[1] == -40);
}

/**
 * Needs six bytes, and the fifth may take either of two values.
 */
public static boolean isGif(byte[] buffer) {
	if (buffer.length < 6) {
		return false;
	}
	return (buffer[0] == 71) && (buffer[1] == 73) && (buffer[CONST_2] == 70) && (buffer[CONST_3] == 56)
			&& ((buffer[CONST_4] == 55) || (buffer[CONST_4] == 57)) && (buffer[5] == 97);
}

/**
 * Compares all eight leading bytes.
 */
public static boolean isPng(byte[] buffer) {
	if (buffer.length < 8) {
		return false;
	}
	return (buffer[0] == -119) && (buffer[1] == 80) && (buffer[CONST_2] == 78) && (buffer[CONST_3] == 71)
			&& (buffer[CONST_4] == 13) && (buffer[5] == 10) && (buffer[6] == 26) && (buffer[7] == 10);
}

/**
 * Matches on the first two bytes only.
 */
public static boolean isBmp(byte[] buffer) {
	if (buffer.length < CONST_2) {
		return false;
	}
	return (buffer[0] == 66) && (buffer[1] == 77);
}


}
