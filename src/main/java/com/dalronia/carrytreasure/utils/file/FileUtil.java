/*
 * Static helpers for local file reading and writing, suffix-based file-type checks, size
 * formatting, directory scanning, and publishing images and videos into the device's shared media
 * store. The only state is the public suffix arrays, which the is...File checks read. Most methods
 * catch their own exceptions and return a fallback value ("", null, 0, false, ERROR) or only log,
 * so callers learn of failure from the return value, not from an exception. scanFilesAsync runs
 * collectMatchingFiles on a worker thread, sorts the resulting FileBean list newest first and
 * passes it to the callback. The gallery methods first query the media store by display name and
 * skip the insert when a row already has that name.
 */
package com.dalronia.carrytreasure.utils.file;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;

import com.dalronia.carrytreasure.bean.team.FileBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ApiConfig;
import unnamed.DateUtil;
import unnamed.FileScanCallback;
import unnamed.ImageStoreKt;
import unnamed.Logger;
import unnamed.PermissionHelper;
import unnamed.StoragePaths;
import unnamed.StringUtils;

/**
 * 文件操作工具类
 */
public class FileUtil {

    /**
     * Each suffix array holds lower-case entries that start with a dot, because the is...File
     * checks compare them with the name's text from its last '.' onward, ignoring case.
     */
    public static String[] docSuffixes = new String[]{".doc", ".docx", ".docm", ".dot", ".dotx", ".dotm", ".wps", ".wpt", ".rtf"};
    public static String[] webSuffixes = new String[]{".xml", ".mht", ".mhtml", ".html", ".htm"};
    public static String[] sheetSuffixes = new String[]{".et", ".ett", ".xls", ".xlsx", ".xlt", ".xlsm", ".dbf", ".csv", ".xltx", ".xltm"};
    public static String[] slideSuffixes = new String[]{".dps", ".dpt", ".ppt", ".pptx", ".pptm", ".pot", ".potx", ".potm", ".pps", ".ppsx", ".ppsm"};
    public static String[] imageSuffixes = new String[]{".png", ".jpg", ".jpeg", ".gif", ".tif", ".bmp", ".pcx", ".psd", ".raw", ".dng", ".cr2", ".nef"};
    public static String[] textSuffixes = new String[]{".txt"};
    public static String[] pdfSuffixes = new String[]{".pdf"};
    /**
     * Only a name's final suffix is compared, so "backup.tar.gz" matches through ".gz" and "tar"
     * alone is never checked.
     */
    public static String[] archiveSuffixes = new String[]{".zip", ".7z", ".rar", ".arj", ".gz", ".z"};

    public FileUtil() {
    }

    /**
     * 写文件
     */
    public static void writeFile(Context context, String fileName, String text) {
        // Writes into the app's private files directory by name, so fileName must be a bare name,
        // not a path.
        FileOutputStream outSteam = null;
        try {
            // A null text is written as an empty string, so the call still creates or truncates
            // the file.
            String contentText = "";
            if (text == null) {
                contentText = "";
            } else {
                contentText = text;
            }
            // MODE_PRIVATE replaces any existing content instead of appending to it.
            outSteam = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // getBytes() uses the platform default charset, which readStream's toString() also
            // uses, so the two round-trip text.
            outSteam.write(contentText.getBytes());
            outSteam.close();
        } catch (Exception e) {
            // Failures are only printed; the caller gets no sign that nothing was written.
            e.printStackTrace();
        }
    }

    /**
     * 读文件
     */
    public static String readFile(Context context, String fileName) {
        try {
            // openFileInput looks in the same private directory that writeFile writes to.
            FileInputStream inStream = context.openFileInput(fileName);
            return readStream(inStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing file or any other failure yields "", whereas readStream itself yields null on
        // an IOException.
        return "";
    }

    /**
     * Reads the whole stream into memory in 512-byte chunks and decodes it with the default
     * charset; the input stream is closed once reading succeeds.
     */
    public static String readStream(InputStream inStream) {
        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int length = -1;
            // read returns -1 only at end of stream, so the loop also copies any short chunk it
            // gets before that.
            while ((length = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, length);
            }
            outStream.close();
            inStream.close();
            return outStream.toString();
        } catch (IOException e) {
            // On an IOException the caller receives null, not partial text.
            return null;
        }

    }

    /**
     * Copies bytes in 1 KB chunks, replacing any existing target; errors are printed, not thrown,
     * and both streams are closed in finally.
     */
    public static void copyFile(File sourceFile, File targetFile) {
        // 新建文件输入流
        FileInputStream inStream = null;
        // 新建文件输出流
        FileOutputStream outStream = null;
        try {
            inStream = new FileInputStream(sourceFile);
            // Opening the output here truncates the target before any byte is read from the
            // source.
            outStream = new FileOutputStream(targetFile);
            // 缓冲数组
            byte[] b = new byte[1024];
            int len;
            while ((len = inStream.read(b)) > 0) {
                outStream.write(b, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 关闭流
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Create the directory if it does not exist yet
     */
    public static PathStatus createDirectory(String localPath) {
        // Starts as ERROR so that a failed mkdirs (for example, a parent that cannot be created)
        // falls through to ERROR.
        PathStatus pathStatus = PathStatus.ERROR;
        try {
            File dir = new File(localPath);
            if (dir.exists()) {
                // Returns EXITS whenever anything exists at the path, including a plain file
                // rather than a directory.
                return PathStatus.EXITS;
            }
            // mkdirs also creates any missing parent directories.
            if (dir.mkdirs()) {
                pathStatus = PathStatus.SUCCESS;
            }
        } catch (Exception e) {
            e.printStackTrace();
            pathStatus = PathStatus.ERROR;
        }
        return pathStatus;
    }

    /**
     * Result of createDirectory: SUCCESS when the directory was made, EXITS when the path was
     * already there, ERROR otherwise.
     */
    public enum PathStatus {
        SUCCESS, EXITS, ERROR
    }

    /**
     * delete file
     */
    public static boolean deleteFile(String _filePath) {
        // Stays false for an empty or null path and for a path that is not a regular file, such as
        // a directory.
        boolean _result = false;
        SecurityManager checker = new SecurityManager();
        if (!StringUtils.isEmptyOrNull(_filePath)) {
            File _delFile = new File(_filePath);
            checker.checkDelete(_delFile.toString());
            // Only regular files are deleted; a directory is left alone and the method returns
            // false.
            if (_delFile.isFile()) {
                try {
                    _delFile.delete();
                    // Set once delete() returns without a SecurityException, whatever boolean
                    // delete() itself returns.
                    _result = true;
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
        return _result;
    }

    /**
     * get file md5
     */
    public static String getFileMd5(String path) {
        // The return values differ by case: "" for an empty path or a read failure, null when the
        // path is not a regular file.
        if (StringUtils.isEmptyOrNull(path))
            return "";
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            // The file is fed to the digest in 1 KB chunks, so large files are never fully loaded
            // into memory.
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            return "";
        }
        // The sign argument 1 makes the digest a positive number; toString(16) drops leading
        // zeros, so a digest starting with byte 0x0f gives 31 hex characters instead of 32.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return bigInt.toString(16);
    }

    /**
     * How to get the real path from a uri?
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // Only content and file schemes are handled, compared without regard to case; any other
        // scheme falls through to "".
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // try-with-resources closes the cursor on every return path, including the early
            // return inside it.
            try (Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null)) {
                if (cursor != null) {
                    // getColumnIndexOrThrow throws when the provider has no DATA column, and the
                    // catch turns that into "".
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    if (cursor.moveToFirst()) {
                        // Only the first row is read; an empty cursor falls through to the final
                        // "".
                        return cursor.getString(column_index);
                    }
                }
            } catch (Exception e) {
                return "";
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return "";
    }

    /**
     * 把文件的前缀去掉
     *
     * @param fileFullName 文件路径
     * @return 没有前缀的新的文件路径
     */
    // The same path without its scheme, under the names the screens use.
    public static String getLocalPath(String fileFullName) {
        return stripFilePrefix(fileFullName);
    }

    public static String resolvePath(String fileFullName) {
        return stripFilePrefix(fileFullName);
    }

    public static String getFilePath(String fileFullName) {
        return stripFilePrefix(fileFullName);
    }

    /** Text after the last '.' of the file name, without the dot; "" when it has none. */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        // The dot must come after the last '/', so "dir/photo.JPG" gives "JPG" while "a.b/readme"
        // gives "", because its dot is in a folder name.
        return dot > path.lastIndexOf('/') ? path.substring(dot + 1) : "";
    }

    /**
     * Delegates to saveImageToGallery, so the same by-name duplicate check applies.
     */
    public static void saveToAlbum(Context context, File file) {
        saveImageToGallery(context, file);
    }

    public static String stripFilePrefix(String fileFullName) {
        String stripedFileUrl = fileFullName;
        // replaceAll removes every occurrence, not just the prefix; the pattern has no regex
        // metacharacters, so it matches literally.
        if (fileFullName.startsWith("file://")) {
            stripedFileUrl = stripedFileUrl.replaceAll("file://", "");
        }
        if (stripedFileUrl.startsWith("content://")) {
            stripedFileUrl = stripedFileUrl.replaceAll("content://", "");
        }
        return stripedFileUrl;
    }

    /**
     * 获取文件大小
     *
     * @param fileFullName 文件路径
     * @return 长度
     */
    public static long getFileSize(String fileFullName) {
        String fullName = stripFilePrefix(fileFullName);
        File file = new File(fullName);
        if (file.exists()) {
            return file.length();
        }
        // 0 is returned both for a missing file and for an empty one, so callers cannot tell them
        // apart.
        return 0;
    }

    /**
     * 把文件大小long值转换成字符串
     */
    public static String formatFileSize(long fileLength, boolean isSi) {
        // Zero and negative lengths both show as "0B".
        if (fileLength <= 0) {
            return "0B";
        } else {
            // "##.#" keeps at most one decimal and drops a trailing ".0"; the decimal separator
            // follows the default locale.
            DecimalFormat df = new DecimalFormat("##.#");
            // 先按 float 精度取值
            double size = (float) fileLength;
            // 兆
            if (size >= 1024 * 1024) {
                // Megabytes are the largest unit, e.g. 3670016 bytes is 3670016 / 1048576 = 3.5
                // and shows as "3.5M"; 1536 bytes would show as "1.5K".
                return df.format(size / (1024d * 1024)) + "M";
            } else if (size >= 1024) {
                // 千
                return df.format(size / 1024d) + "K";
            } else {
                return df.format(size) + "B";
            }
        }
    }


    /**
     * 异步扫描文件，按修改时间倒序返回
     */
    public static void scanFilesAsync(final String filepath, final String filesuffix, FileScanCallback callback) {
        // A new single-thread executor is created for every call, so concurrent scans run on
        // separate threads.
        ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
        try {
            // The callback is invoked on the worker thread, so a UI caller must switch threads
            // itself.
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    ArrayList<FileBean> list = new ArrayList<>();
                    collectFiles(new File(filepath), filesuffix, list);

                    // Sorts newest first by comparing each pair in reverse order (time2 against
                    // time1).
                    Collections.sort(list, (o1, o2) -> {
                        try {
                            Date date1 = new Date(o1.getFilelastmodifytime());
                            Date date2 = new Date(o2.getFilelastmodifytime());

                            // The fixed-width "yyyy-MM-dd HH:mm:ss" text sorts the same way as the
                            // times it shows, so string order is time order at one-second
                            // resolution; Collections.sort is stable, so files within the same
                            // second keep their scan order.
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String time2 = formatter.format(date2);
                            String time1 = formatter.format(date1);

                            return time2.compareTo(time1);
                        } catch (Exception ignored) {
                            // Any formatting failure makes the pair compare as equal instead of
                            // aborting the sort.
                            return 0;
                        }
                    });
                    callback.onResult(list);
                }
            });
        } catch (Exception e) {
            // Reached only when execute itself rejects the task; errors inside the task never
            // reach this catch.
            Logger.log("FileScanError", e.getMessage());
            callback.onResult(null);
        } finally {
            // shutdown lets the task already submitted run to completion, then releases the
            // thread.
            mExecutorService.shutdown();
        }
    }

    /**
     * Takes a raw ArrayList and passes it on unchecked, so the list must hold only FileBean
     * objects.
     */
    public static void collectFiles(File dir, String fileFormat, ArrayList filelist) {
        collectMatchingFiles(dir, fileFormat, filelist);
    }

    /**
     * Walks file recursively when it is a directory, or checks it alone when it is a file, adding
     * a FileBean for each matching file not already in filelist.
     */
    public static void collectMatchingFiles(File file, String fileFormat, ArrayList<FileBean> filelist) {
        FileBean fileBean;
        if (file.isDirectory()) {
            // listFiles returns null for an unreadable directory, which is then skipped without
            // error.
            File[] files = file.listFiles();
            if (files != null) {
                for (File value : files) {
                    if (value.isFile()) {
                        String fileName = value.getName();
                        // Any name starting with "log" (case-sensitive) is skipped, whatever its
                        // suffix.
                        if (fileName.startsWith("log"))
                            continue;
                        String filepath = value.getAbsolutePath();

                        // Names without a dot are never collected, even when fileFormat is empty.
                        if (!fileName.contains(".")) continue;
                        // The suffix has no dot, so fileFormat entries must be given as "pdf", not
                        // ".pdf".
                        String filesuffix = fileName.substring(fileName.lastIndexOf(".") + 1);
                        if (!StringUtils.isEmptyOrNull(fileFormat)) {
                            // fileFormat may be a comma list such as "pdf,doc"; entries are
                            // compared as written, so a space after a comma keeps that entry from
                            // matching.
                            if (fileFormat.contains(",")) {
                                String[] formatExt = fileFormat.split(",");
                                for (String s : formatExt) {
                                    if (filesuffix.equalsIgnoreCase(s)) {
                                        // Every field comes from the local file: both path and
                                        // qnurl hold the absolute path, type is always "0", size
                                        // is the byte count as text, and uploadtime is the
                                        // formatted modification time.
                                        fileBean = new FileBean();
                                        fileBean.setFilename(fileName);
                                        fileBean.setFilepath(filepath);
                                        fileBean.setQnurl(filepath);
                                        fileBean.setType("0");
                                        fileBean.setFilesize(value.length() + "");
                                        fileBean.setFilelastmodifytime(value.lastModified());
                                        fileBean.setUploadtime(DateUtil.formatTimestamp(value.lastModified() + ""));
                                        // Duplicates are decided by FileBean's equals; a list like
                                        // "pdf,PDF" builds the bean twice and relies on this check
                                        // to add it once.
                                        if (!filelist.contains(fileBean)) {
                                            filelist.add(fileBean);
                                        }
                                    }
                                }
                            } else {
                                if (fileFormat.equalsIgnoreCase(filesuffix)) {
                                    fileBean = new FileBean();
                                    fileBean.setFilename(fileName);
                                    fileBean.setFilepath(filepath);
                                    fileBean.setQnurl(filepath);
                                    fileBean.setType("0");
                                    fileBean.setFilesize(value.length()+"");
                                    fileBean.setFilelastmodifytime(value.lastModified());
                                    fileBean.setUploadtime(DateUtil.formatTimestamp(value.lastModified() + ""));
                                    if (!filelist.contains(fileBean)) {
                                        filelist.add(fileBean);
                                    }
                                }
                            }
                        } else {
                            fileBean = new FileBean();
                            fileBean.setFilename(fileName);
                            fileBean.setFilepath(filepath);
                            fileBean.setQnurl(filepath);
                            fileBean.setType("0");
                            fileBean.setFilesize(value.length()+"");
                            fileBean.setFilelastmodifytime(value.lastModified());
                            fileBean.setUploadtime(DateUtil.formatTimestamp(value.lastModified() + ""));
                            if (!filelist.contains(fileBean)) {
                                filelist.add(fileBean);
                            }
                        }
                    } else {
                        // Anything that is not a regular file, such as a subdirectory, is
                        // descended into with the same filter and list.
                        collectMatchingFiles(value, fileFormat, filelist);
                    }
                }
            }
        } else if (file.isFile()) {
            // Handles a root path that is itself a file, applying the same "log" prefix, dot and
            // format rules as the directory loop.
            String fileName = file.getName();
            if (fileName.startsWith("log"))
                return;
            String filepath = file.getAbsolutePath();
            if (fileName.contains(".")) {
                String filesuffix = fileName.substring(fileName.lastIndexOf(".") + 1);
                if (!StringUtils.isEmptyOrNull(fileFormat)) {
                    if (fileFormat.contains(",")) {
                        String[] formatExt = fileFormat.split(",");
                        for (String s : formatExt) {
                            if (filesuffix.equalsIgnoreCase(s)) {
                                fileBean = new FileBean();
                                fileBean.setFilename(fileName);
                                fileBean.setFilepath(filepath);
                                fileBean.setQnurl(filepath);
                                fileBean.setType("0");
                                fileBean.setFilesize(file.length() + "");
                                fileBean.setFilelastmodifytime(file.lastModified());
                                fileBean.setUploadtime(DateUtil.formatTimestamp(file.lastModified() + ""));
                                if (!filelist.contains(fileBean)) {
                                    filelist.add(fileBean);
                                }
                            }
                        }
                    } else {
                        if (fileFormat.equalsIgnoreCase(filesuffix)) {
                            fileBean = new FileBean();
                            fileBean.setFilename(fileName);
                            fileBean.setFilepath(filepath);
                            fileBean.setQnurl(filepath);
                            fileBean.setType("0");
                            fileBean.setFilesize(file.length() + "");
                            fileBean.setFilelastmodifytime(file.lastModified());
                            fileBean.setUploadtime(DateUtil.formatTimestamp(file.lastModified() + ""));
                            if (!filelist.contains(fileBean)) {
                                filelist.add(fileBean);
                            }
                        }
                    }
                } else {
                    fileBean = new FileBean();
                    fileBean.setFilename(fileName);
                    fileBean.setFilepath(filepath);
                    fileBean.setQnurl(filepath);
                    fileBean.setType("0");
                    fileBean.setFilesize(file.length() + "");
                    fileBean.setFilelastmodifytime(file.lastModified());
                    fileBean.setUploadtime(DateUtil.formatTimestamp(file.lastModified() + ""));
                    if (!filelist.contains(fileBean)) {
                        filelist.add(fileBean);
                    }
                }
            }
        }
    }

    /**
     * 小于1M
     *
     * @param size 文件大小
     */
    public static boolean isUnder1MB(long size) {
        // The limit is inclusive: 1048576 bytes gives exactly 1.0 and is true, 1048577 is false.
        return size / 1024.0 / 1024.0 <= 1;
    }


    /**
     * 小于50M
     *
     * @param size 文件大小
     */
    public static boolean isUnder50MB(long size) {
        // The same inclusive rule with 50 × 1048576 = 52428800 bytes as the largest size that
        // passes.
        return size / 1024.0 / 1024.0 <= 50;
    }

    /**
     * 是否是表格文件
     */
    public static boolean isSheetFile(String fileName) {
        // fileName must not be null; a name without any dot is never a sheet.
        int indexPoint = fileName.lastIndexOf(".");
        if (indexPoint != -1) {
            // The suffix keeps its dot, e.g. "report.XLSX" gives ".XLSX", which matches ".xlsx"
            // ignoring case.
            String fileSuffix = fileName.substring(indexPoint);
            for (String sheetSuffix : sheetSuffixes) {
                if (sheetSuffix.equalsIgnoreCase(fileSuffix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否是图像文件
     */
    public static boolean isImageFile(String fileName) {
        // Same suffix test as isSheetFile, against imageSuffixes; "photo.JPEG" matches ".jpeg".
        int indexPoint = fileName.lastIndexOf(".");
        if (indexPoint != -1) {
            String fileSuffix = fileName.substring(indexPoint);
            for (String imageSuffix : imageSuffixes) {
                if (imageSuffix.equalsIgnoreCase(fileSuffix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否是WEB文件
     */
    public static boolean isWebFile(String fileName) {
        // Same suffix test against webSuffixes; a path with a dot only in a folder name takes
        // everything after that dot and so fails.
        int indexPoint = fileName.lastIndexOf(".");
        if (indexPoint != -1) {
            String fileSuffix = fileName.substring(indexPoint);
            for (String webSuffix : webSuffixes) {
                if (webSuffix.equalsIgnoreCase(fileSuffix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否是PDF文件
     */
    public static boolean isPdfFile(String fileName) {
        // Only ".pdf" matches, in any letter case.
        int indexPoint = fileName.lastIndexOf(".");
        if (indexPoint != -1) {
            String fileSuffix = fileName.substring(indexPoint);
            for (String pdfSuffix : pdfSuffixes) {
                if (pdfSuffix.equalsIgnoreCase(fileSuffix)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 是否是SLIDE文件
     */
    public static boolean isSlideFile(String fileName) {
        // Same suffix test against slideSuffixes.
        int indexPoint = fileName.lastIndexOf(".");
        if (indexPoint != -1) {
            String fileSuffix = fileName.substring(indexPoint);
            for (String slideSuffix : slideSuffixes) {
                if (slideSuffix.equalsIgnoreCase(fileSuffix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否是TXT文件
     */
    public static boolean isTextFile(String fileName) {
        // Only ".txt" matches, in any letter case.
        int indexPoint = fileName.lastIndexOf(".");
        if (indexPoint != -1) {
            String fileSuffix = fileName.substring(indexPoint);
            for (String textSuffix : textSuffixes) {
                if (textSuffix.equalsIgnoreCase(fileSuffix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否是DOC文件
     */
    public static boolean isDocFile(String fileName) {
        // Same suffix test against docSuffixes.
        int indexPoint = fileName.lastIndexOf(".");
        if (indexPoint != -1) {
            String fileSuffix = fileName.substring(indexPoint);
            for (String docSuffix : docSuffixes) {
                if (docSuffix.equalsIgnoreCase(fileSuffix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否是压缩文件
     */
    public static boolean isArchiveFile(String filePath) {
        int indexPoint = filePath.lastIndexOf(".");
        if (indexPoint != -1) {
            // A whole path is accepted here, so the text after the last '.' is what gets compared;
            // for "/a.b/file" that is ".b/file", which matches nothing.
            String fileSuffix = filePath.substring(indexPoint).toLowerCase();
            for (String zipSuffix : archiveSuffixes) {
                if (zipSuffix.equalsIgnoreCase(fileSuffix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 刷新创建文件存放文件夹
     */
    public static void setupUploadDirectories(Context context) {
        // Without storage permission no directory is created and nothing is reported to the
        // caller.
        if (!PermissionHelper.hasStoragePermission(context))
            return;
        // Each call pairs a configured directory name with a base directory obtained from
        // ImageStoreKt for the given context.
        ImageStoreKt.createDir(ApiConfig.GENERAL_UPLOAD_DIR, ImageStoreKt.getFileDir(context));
        ImageStoreKt.createDir(ApiConfig.GENERAL_DOWNLOAD_DIR, ImageStoreKt.getFileDir(context));
        ImageStoreKt.createDir(ApiConfig.IMAGE_DOWNLOAD_DIR, ImageStoreKt.getImageDir(context));
        ImageStoreKt.createDir(ApiConfig.EMOJI_UPLOAD_DIR, ImageStoreKt.getImageDir(context));
        ImageStoreKt.createDir(ApiConfig.EMOJI_DOWNLOAD_DIR, ImageStoreKt.getEmojiDir(context));
        ImageStoreKt.createDir(ApiConfig.CARD_DOWNLOAD_DIR, ImageStoreKt.getDownloadDir(context));
        ImageStoreKt.createDir(StoragePaths.DOCUMENTS_DIR, ImageStoreKt.getDocumentDir(context));
        ImageStoreKt.createDir(StoragePaths.USER_DOWNLOAD_DIR, ImageStoreKt.getUserDownloadDir(context));
        ImageStoreKt.createDir(ApiConfig.FILE_DOWNLOAD_DIR, ImageStoreKt.getDownloadDir(context));
        ImageStoreKt.createDir(ApiConfig.AVATAR_UPLOAD_DIR, ImageStoreKt.getNamedDir(context, "Upload"));
    }

    /**
     * 把文件插入到系统相册
     */
    public static void saveImageToGallery(Context context, File file) {
        try {
            // From Android 10 (API 29) the image is written through MediaStore into DCIM; older
            // versions use insertImage followed by a media scan.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues contentValues = new ContentValues();
                // 文件名
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                //设置文件类型
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
                ContentResolver resolver = context.getContentResolver();
                if (resolver == null) return;
                // Duplicate detection is by display name only, so a different image with the same
                // file name is never added.
                String selection = MediaStore.Images.Media.DISPLAY_NAME + "=?";
                String[] selectionArgs = new String[]{file.getName()};
                Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, null);
                if (cursor != null) {
                    // A matching row ends the method with nothing written; the cursor is closed on
                    // both paths.
                    if (cursor.getCount() != 0) {
                        cursor.close();
                        return;
                    }
                    cursor.close();
                }
                // 通过 RELATIVE_PATH 直接输出到系统相册目录
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                // insert creates the media entry, and the bytes are then streamed into the
                // returned URI.
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                if (uri != null) {
                    // 需要将文件转换成二进制流形式
                    OutputStream out;
                    out = resolver.openOutputStream(uri);
                    FileInputStream fis = new FileInputStream(file);
                    // android.os.FileUtils.copy exists only from API 29, which this branch
                    // guarantees.
                    FileUtils.copy(fis, out);
                    fis.close();
                    out.close();
                }
            } else {
                try {
                    ContentResolver resolver = context.getContentResolver();
                    if (resolver == null) return;
                    String selection = MediaStore.Images.Media.DISPLAY_NAME + "=?";
                    String[] selectionArgs = new String[]{file.getName()};
                    // The same by-name check as the newer branch, against the external images
                    // table.
                    Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, null);
                    if (cursor != null) {
                        if (cursor.getCount() != 0) {
                            cursor.close();
                            return;
                        }
                        cursor.close();
                    }
                    // insertImage decodes the file and stores its own copy under the given title.
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
                } catch (Exception e) {
                    Logger.log("inserGallerytError", e.getMessage());
                }
                try {
                    // The scan request is sent even when the insert above failed, since it sits in
                    // its own try block.
                    MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
                } catch (Exception e) {
                    Logger.log("insertError", e.getMessage());
                }
            }
            try {
                file.exists();
            } catch (Exception e) {
                Logger.log("insertError", e.getMessage());
            }
        } catch (Exception e) {
            Logger.log("insertError", e.getMessage());
        }
    }

    /**
     * 把视频文件插入到系统相册
     */
    public static void saveVideoToGallery(Context context, File file) {
        // Mirrors saveImageToGallery for videos: from API 29 it writes through MediaStore into
        // Movies using the pending flag; older versions write the bytes through a file descriptor.
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // 新建ContentValues对象，相当于ContentResolver的一个容器
            ContentValues values = new ContentValues();
            // MIME type is set to video/mp4 whatever the file's real format is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //设置视频标题
                values.put(MediaStore.Video.Media.TITLE, file.getName());
                //设置文件名
                values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
                //设置文件类型mp4
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                //设置文件添加时间
                values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                // DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds, as MediaStore
                // expects for these columns.
                values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                // 通过 RELATIVE_PATH 直接输出到系统影片目录
                values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
                // IS_PENDING = 1 keeps the new item hidden from other apps while its bytes are
                // being written.
                values.put(MediaStore.Video.Media.IS_PENDING, 1);
                // VOLUME_EXTERNAL_PRIMARY targets the primary shared storage volume, the same one
                // checked for duplicates just below.
                Uri uriTarget = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                if (contentResolver == null) return;
                String selection = MediaStore.Video.Media.DISPLAY_NAME + "=?";
                String[] selectionArgs = new String[]{file.getName()};
                Cursor cursor = contentResolver.query(uriTarget, null, selection, selectionArgs, null);
                if (cursor != null) {
                    // An existing video with the same display name stops the method before any
                    // insert.
                    if (cursor.getCount() != 0) {
                        cursor.close();
                        return;
                    }
                    cursor.close();
                }
                Uri uri = contentResolver.insert(uriTarget, values);
                if (uri != null) {
                    // 需要将文件转换成二进制流形式,写入到uri中
                    OutputStream out;
                    out = contentResolver.openOutputStream(uri);
                    if (out != null) {
                        FileInputStream fis = new FileInputStream(file);
                        FileUtils.copy(fis, out);
                        fis.close();
                        out.close();
                    }
                    values.clear();
                    // Clearing the values first means the update changes only IS_PENDING, which
                    // publishes the finished item.
                    values.put(MediaStore.Video.Media.IS_PENDING, 0);
                    //表示对媒体文件的修改已结束
                    contentResolver.update(uri, values, null, null);
                }
            } else {
                //设置视频标题
                values.put(MediaStore.Video.Media.TITLE, file.getName());
                //设置文件名
                values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
                //设置文件类型mp4
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                //设置文件添加时间
                values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                if (contentResolver == null) return;
                String selection = MediaStore.Video.Media.DISPLAY_NAME + "=?";
                String[] selectionArgs = new String[]{file.getName()};
                Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, null);
                if (cursor != null) {
                    if (cursor.getCount() != 0) {
                        cursor.close();
                        return;
                    }
                    cursor.close();
                }
                // Before API 29, RELATIVE_PATH and IS_PENDING are not set, and only the title,
                // name, type and date are sent.
                Uri uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    OutputStream out;
                    // The URI is opened for writing ("w") and its descriptor wrapped in a stream;
                    // the copy uses 4 KB chunks and flushes before closing.
                    out = new FileOutputStream(contentResolver.openFileDescriptor(uri, "w").getFileDescriptor());
                    FileInputStream fis = new FileInputStream(file);
                    int len;
                    byte[] buf = new byte[4096];
                    while ((len = fis.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                    out.close();
                    fis.close();
                }
            }
            try {
                file.exists();
            } catch (Exception e) {
                Logger.log("insertError", e.getMessage());
            }
        } catch (Exception e) {
            // Any failure anywhere in the method is only logged; the caller is not told whether
            // the video was saved.
            Logger.log("insertError", e.getMessage());
        }
    }
}
