/*
 * File helpers: recursive deletion, clearing or age-based pruning of a directory with a media-scan
 * broadcast for each removed file, Base64 encoding of a file, external-storage state and size in
 * MB, a case-insensitive regex check of the device model, and single-file zip compression. The
 * helpers share no state, and each one works only on the paths it is given.
 */
package com.valteza.student.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Base64;
import android.util.Log;

import com.valteza.student.MyApplication;
import com.valteza.student.config.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/***
 *
 * This class including some operations about file management
 *
 */
public class FileUtil {

    /**
     * Deletes the files or directories (including its sub directories) in the specified location.
     * @param filepath The file or directory which to delete.
     */
    public static void deleteRecursively(File filepath) {
        // Children are deleted before their directory because File.delete fails on a non-empty
        // directory; errors are logged, not thrown.
        try {
            if (filepath == null || !filepath.exists()) {
                return ;
            }
            if (filepath.isFile()) {
                filepath.delete();
            } else if (filepath.isDirectory()) {
                File[] files = filepath.listFiles();
                if (files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        deleteRecursively(files[i]);
                    }
                    filepath.delete();
                } else {
                    filepath.delete();
                }
            }
        } catch (Exception e) {
            Log.i("Leo", "FileUtils_error_1" + e.toString());
        }
    }


    public static void clearDirectory(String dirPath, MyApplication context) {
        // Only top-level entries are deleted; a subdirectory that still has content stays, because
        // File.delete fails on it.
        File dirFile = new File(dirPath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return;
        }
        File[] files = dirFile.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }

        for (File f : files) {
            f.delete();
            //插入媒体库
            if (context != null) {
                // Each removed path is broadcast to the media scanner so media listings drop it; a
                // null context skips the broadcast.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + f.getAbsolutePath())));
            }
        }
    }

    /**
     * 文件转Base64编码字符串
     * @param file
     * @return 文件不存在时返回空字符串
     * @throws Exception
     */
    public String encodeFileToBase64(File file) throws Exception{
        if (file == null || !file.exists()) {
            return "";
        }

        FileInputStream inputStream = new FileInputStream(file);
        // The whole file is read into one array sized by its length; Base64.DEFAULT output
        // contains line breaks.
        byte[] buffer = new byte[(int)file.length()];
        inputStream.read(buffer);
        inputStream.close();
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

    /**
     * Check whether SD card is mounted.
     * @return true if SD card is mounted, false otherwise.
     */
    public static boolean isSdCardMounted() {
        String status = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so a read-only mount returns false.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取外部存储总空间(MB)
     */
    public static long getTotalStorageMb() {
        String path = Environment.getExternalStorageDirectory().getPath();
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        // Block size times block count, in bytes, then divided by 1024 twice; 4096-byte blocks
        // times 1,000,000 blocks give 4,096,000,000 bytes, which is 3906 MB after integer
        // division.
        return (blockSize * totalBlocks) / 1024 / 1024;
    }
    /**
     * 获取外部存储剩余空间(MB)，出错时返回-1
     */
    public static long getAvailableStorageMb() {
        try {
            String path = Environment.getExternalStorageDirectory().getPath();
            StatFs stat = new StatFs(path);
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();

            return (blockSize * availableBlocks) / 1024 / 1024;
        }catch (Exception e){
            // Any failure, such as StatFs rejecting the path, gives -1 instead of an exception.
            return -1;
        }
    }

    /**
     * 根据传入的正则表达式返回检测结果。
     * 当传入的数组为空时，则默认不匹配，返回false。
     * @param regex 与Build.MODEL比较的正则表达式（忽略大小写）
     */
    public static boolean matchesDeviceModel(String[] regex){
        boolean isMatched = false;
        if (regex != null && regex.length > 0){
            for (String str : regex) {
                // Pattern
                Pattern pattern = Pattern.compile(str, Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(Build.MODEL);
                // find() matches anywhere in the model, so "note" matches "Redmi Note 8"; the loop
                // stops at the first pattern that matches.
                isMatched = matcher.find();
                if (isMatched){
                    break;
                }
            }
        }
        return isMatched;
    }


    /**
     * 将单个文件zip压缩
     * @param srcFile 原始文件地址
     * @param desFile 压缩后生成文件地址
     * @throws IOException
     */
    public static void zipFile(File srcFile, File desFile) throws IOException {
        // A missing source returns without creating or touching the destination.
        if (!srcFile.exists()) {
            return;
        }
        if (desFile.exists()){
            desFile.delete();
        }
        desFile.createNewFile();
        FileInputStream fin = new FileInputStream(srcFile);
        FileOutputStream out = new FileOutputStream(desFile);
        ZipOutputStream zos = new ZipOutputStream(out);
        String fileName = srcFile.getName();
        // One entry, named after the source file with no directory part.
        zos.putNextEntry(new ZipEntry(fileName));

        int len=-1;
        byte[] buf = new byte[512];
        while ((len = fin.read(buf)) != -1) {
            zos.write(buf, 0, len);
        }
        // Closing the zip stream writes the archive's directory, so it has to happen before the
        // file stream closes.
        zos.close();
        out.close();
        fin.close();
    }

    /**
     * 删除旧文件（文件名前13位为时间戳，超过指定天数的删除）
     */
    public static void deleteOldFiles(String path, int dayNum, Context context) {
        //获取缓存文件夹
        File downloadDir = new File(path);
        if (!downloadDir.exists() || !downloadDir.isDirectory()) {
            return;
        }
        File[] fileArray = downloadDir.listFiles();
        if (fileArray == null || fileArray.length <= 0) {
            return;
        }

        for (File f : fileArray) {
            int lengthMin = 13;
            String fileName = f.getName();
            // Names must be longer than 13 characters, and the first 13 must match
            // AppConfig.selectedText before they are parsed as a millisecond timestamp.
            if (fileName.length() > lengthMin) {
                String fileLongName = fileName.substring(0, 13);
                String regex = AppConfig.selectedText;//正则表达式
                if (fileLongName.matches(regex)) {
                    long time = Long.parseLong(fileLongName);

                    // With dayNum 3, a file is deleted once the current time minus its timestamp
                    // reaches 3 times DateUtils.dayMillis.
                    boolean delete = System.currentTimeMillis() - time >= dayNum * DateUtils.dayMillis;
                    if (delete) {
                        f.delete();
                        //插入媒体库
                        if (context != null) {
                            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + f.getAbsolutePath())));
                        }
                    }
                }
            }
        }
    }


}
