/*
 * Measures and clears the app's file caches, split into an audio group and an "other" group of
 * images, videos, documents and records. The size methods walk each directory with getDirSize and
 * add up the byte counts; the text variants pass the total to formatSize to get a label such as
 * 1.50M. The clear methods call deleteRecursive on the same directories, and clearOtherCache also
 * empties the videoinfo table of the database opened through MySQLiteUtils. Paths on external
 * storage are measured only when it is mounted, and every public entry point catches exceptions
 * and logs them instead of throwing.
 */
package com.dalronia.carrytreasure.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

import unnamed.ApiConfig;
import unnamed.ImageStoreKt;
import unnamed.Logger;
import unnamed.StorageConstants;

public class CacheUtils {

    /**
     * 计算获取音频缓存的大小
     */
    public static long getAudioCacheSize(Context context) {
        // Directories on shared external storage are counted only when the state is MEDIA_MOUNTED;
        // the two context directories are counted in any state.
        long fileSize = 0;
        try {
            String s = Environment.getExternalStorageState();
            if (s.equals(Environment.MEDIA_MOUNTED)) {
                fileSize += getDirSize(new File(ApiConfig.audioDownloadDir));
                fileSize += getDirSize(new File(StorageConstants.baseDir));
                fileSize += getDirSize(new File(StorageConstants.audioDir));
            }
            fileSize += getDirSize(new File(ImageStoreKt.getCacheDirectory(context)));
            fileSize += getDirSize(new File(ImageStoreKt.getDownloadDirectory(context)));
        } catch (Exception e) {
            Logger.log("getAudioCacheSize",e.getMessage());
        }
        return fileSize;
    }

    /**
     * 清理音频缓存
     */
    public static void clearAudioCache(Context context) {
        // Unlike the size method, deletion runs without checking the storage state; each
        // deleteRecursive call returns at once on a missing path.
        try {
            deleteRecursive(ImageStoreKt.getDownloadDirectory(context));
            deleteRecursive(ImageStoreKt.getCacheDirectory(context));
            deleteRecursive(ApiConfig.audioDownloadDir);
            deleteRecursive(StorageConstants.audioDir);
            deleteRecursive(StorageConstants.baseDir);
            // Also empties fixed folders at the external storage root, which getAudioCacheSize
            // does not list by name.
            clearSsbdDirectories();//存储卡内多个目录
        } catch (Exception e) {
            Logger.log("clearAudioCache",e.getMessage());
        }
    }

    /**
     * 获取app内非音频的缓存的大小
     * @param context
     * @return
     */
    public static long getOtherCacheSize(Context context){
        long fileSize = 0;
        try {
            String s = Environment.getExternalStorageState();
            if (s.equals(Environment.MEDIA_MOUNTED)) {
                fileSize += getDirSize(new File(ApiConfig.externalRootDir));
                fileSize += getDirSize(new File(ApiConfig.externalDataDir));
                fileSize += getDirSize(new File(ApiConfig.externalTempDir));
                fileSize += getDirSize(new File(ApiConfig.externalImageDir));
                fileSize += getDirSize(new File(ApiConfig.externalVideoDir));
                // Counts a hidden .dalronia folder at the external storage root alongside the
                // configured external directories.
                fileSize += getDirSize(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/.dalronia/"));
            }
            fileSize += getDirSize(new File(ImageStoreKt.getDocumentsDirectory(context)));
            fileSize += getDirSize(new File(ImageStoreKt.getPicturesDirectory(context)));
            fileSize += getDirSize(new File(ImageStoreKt.getRecordDirectory(context)));
        } catch (Exception e) {
            Logger.log("getOtherCacheSize",e.getMessage());
        }
        return fileSize;
    }

    /**
     * 清理app内非音频的缓存
     * @param context
     */
    public static void clearOtherCache(Context context){
        // All steps share one try block, so an exception at any step skips every later step,
        // including the database cleanup.
        try {
            deleteRecursive(ImageStoreKt.getDocumentsDirectory(context));
            deleteRecursive(ImageStoreKt.getPicturesDirectory(context));
            deleteRecursive(ImageStoreKt.getRecordDirectory(context));
            // The external cache directory is cleared here but not counted by getOtherCacheSize.
            deleteRecursive(context.getExternalCacheDir().getPath());
            String s = Environment.getExternalStorageState();
            if (s.equals(Environment.MEDIA_MOUNTED)) {
                deleteRecursive(ApiConfig.externalRootDir);
                deleteRecursive(ApiConfig.externalDataDir);
                deleteRecursive(ApiConfig.externalTempDir);
                deleteRecursive(ApiConfig.externalImageDir);
                deleteRecursive(ApiConfig.externalVideoDir);
                deleteRecursive(Environment.getExternalStorageDirectory().getAbsolutePath()+"/.dalronia/");
            }
            MySQLiteUtils.MyDataHelper myDataHelper = new MySQLiteUtils.MyDataHelper(context);
            SQLiteDatabase db = myDataHelper.getWritableDatabase();
            // A null where clause and null arguments delete every row of the table.
            db.delete("videoinfo",null,null);//删除视频截图缓存记录
        } catch (Exception e) {
            Logger.log("clearOtherCache",e.getMessage());
        }
    }



    /**
     * 清理全部缓存
     */
    public static void clearAllCache(Context context) {
        try {
            // Clears an ibd-down folder under baseDir first, then the audio group and the other
            // group in that order.
            deleteRecursive(StorageConstants.baseDir+"ibd-down"+File.separator);
            clearAudioCache(context);
            clearOtherCache(context);
        } catch (Exception e) {
            Logger.log("clearAllCache",e.getMessage());
        }
    }

    /**
     * Empties fixed folders at the external storage root without checking the storage state;
     * deleteRecursive simply skips any folder that is missing.
     */
    public static void clearSsbdDirectories() {
         deleteRecursive(Environment.getExternalStorageDirectory().getAbsolutePath()+"/ssbd-download/");
         deleteRecursive(Environment.getExternalStorageDirectory().getAbsolutePath()+"/ssbd/");
         deleteRecursive(Environment.getExternalStorageDirectory().getAbsolutePath()+"/SSBDRecrod/");
         deleteRecursive(Environment.getExternalStorageDirectory().getAbsolutePath()+"/ssbdaudio/");
         deleteRecursive(Environment.getExternalStorageDirectory().getAbsolutePath()+"/ssbdvideo/");
         deleteRecursive(Environment.getExternalStorageDirectory().getAbsolutePath()+"/dalronia/");
    }

    /**
     * 递归删除路径下的文件
     *
     * @param path
     */
    public static void deleteRecursive(String path) {
        File file = new File(path);
        // A missing path is a no-op; a plain file is deleted and nothing more happens.
        if (!file.exists()) return;
        if (file.isFile()) {
            file.delete();
            return;
        }
        // listFiles returns null when the directory cannot be read; that case and an empty
        // directory both end here.
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        // Only files are deleted: subdirectories are emptied by recursion, but the directories
        // themselves, including the starting one, remain. For example, clearing a/b/c.txt leaves a
        // and a/b in place.
        for (File file2 : files) {
            if (file2.isDirectory()) {
                deleteRecursive(file2.getAbsolutePath());
            } else {
                file2.delete();

            }
        }
    }



    /**
     * 取得文件夹大小
     *
     * @param file
     * @return
     */
    public static long getDirSize(File file) {
        long size = 0;
        // A null or missing file counts as 0 bytes.
        if (file == null || !file.exists()) {
            return size;
        }
        try {
            // Only file lengths are added, not directory entries; a path that is itself a file
            // gets null from listFiles and so counts as 0.
            File[] fileList = file.listFiles();
            if (fileList != null) {
                if (fileList.length > 0) {
                    for (File file1 : fileList) {
                        if (file1.isDirectory()) {
                            size = size + getDirSize(file1);

                        } else {
                            size = size + file1.length();

                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        // An exception while walking the tree leaves the partial sum collected so far.
        return size;
    }


    /**
     * 转换文件大小
     */
    public static String formatSize(double fileS) {

        double value;
        // Anything below 1024 bytes, including 0, shows as 0K.
        if (fileS == 0) {
            return "0K";
        } else if (fileS / 1024 < 1) {
            return "0K";
        } else if (fileS / (1024 * 1024) < 1) {
            // Worked example: 1536 bytes gives 1536/1024 = 1.5, rounded half up to two places as
            // 1.50K.
            value = fileS / 1024;
            BigDecimal bigDecimal = new BigDecimal(Double.toString(value));
            BigDecimal rounded = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            return rounded.toPlainString() + "K";
        } else if (fileS / (1024 * 1024 * 1024) < 1) {
            // Worked example: 5,242,880 bytes divided by 1,048,576 gives 5.0, printed as 5.00M.
            value = (fileS / (1024 * 1024));
            BigDecimal bigDecimal = new BigDecimal(Double.toString(value));
            BigDecimal rounded = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            return rounded.toPlainString() + "M";
        } else if (fileS / (1024.0 * 1024 * 1024 * 1024) < 1) {
            value = fileS / (1024 * 1024 * 1024);
            BigDecimal bigDecimal = new BigDecimal(Double.toString(value));
            BigDecimal rounded = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            return rounded.toPlainString() + "G";
        } else {
            double fileSizeLong = fileS / (1024.0 * 1024 * 1024 * 1024);
            BigDecimal bigDecimal = new BigDecimal(fileSizeLong);
            BigDecimal rounded = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            return rounded.toPlainString() + "T";
        }
    }

    /**
     * 音频缓存的大小String可直接设置及展示
     * @param context
     * @return
     */
    public static String getAudioCacheSizeText(Context context){
        // Formats the audio byte total; a failure inside getAudioCacheSize yields its partial
        // total, not an error.
        long totalSize = getAudioCacheSize(context);
        return formatSize(totalSize);
    }

    /**
     * 获取app图片视频等缓存的大小，不包含音频
     * @param context
     * @return
     */
    public static String getOtherCacheSizeText(Context context){
        long totalSize = getOtherCacheSize(context);
        return formatSize(totalSize);
    }

    /**
     * 所有的缓存大小
     * @param context
     * @return
     */
    public static String getTotalCacheSize(Context context){
        // Both size methods catch their own exceptions, so the total is their plain sum; the reset
        // to 0 covers only exceptions raised outside them.
        long totalSize = 0;
        try {
            totalSize += getAudioCacheSize(context);
            totalSize += getOtherCacheSize(context);
        } catch (Exception e) {
            e.printStackTrace();
            totalSize = 0;
        }
        return formatSize(totalSize);
    }
}
