/*
 * Static file helpers for the sticker pipeline, with no state besides constants. They fix the work
 * directories under Storage.DIRECTORY, creating most of them on demand. They copy files from the
 * app's "rsc" assets into the input directory and unpack zip files there. They merge theme JSON
 * files, delete directory trees, and copy or count output gifs named
 * gif_<theme>_<index>_<mode>.gif. They also remove files from disk and from the media store.
 */
package com.tencent.demotionsticker;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.provider.MediaStore;
import android.util.Log;

import com.android.camera.Storage;
import com.tencent.camera.CameraAppHolder;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.zebra.util.json.JsonArray;
import com.tencent.zebra.util.json.JsonMap;
import com.valtetor.filter.StreamUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class StickerFileUtil {
    /**
     * One of these three is picked by getDemojFileName and one of the INTERDEMOJ three by
     * getInterDemojFileName, based on the country code.
     */
    public static final String DEMOJ_JS = "demoj.js";
    public static final String DEMOJ_TW_JS = "demoj_tw.js";
    public static final String DEMOJ_CN_JS = "demoj_cn.js";
    public static final String INTERDEMOJ_JS = "interdemoj.js";
    public static final String INTERDEMOJ_TW_JS = "interdemoj_tw.js";
    public static final String INTERDEMOJ_CN_JS = "interdemoj_cn.js";

    public static final String LOG_TAG = "DEmotionFileUtil";

    /**
     * Creates the directory on every call if missing. The mkdirs result is ignored, so the path is
     * returned even if creation failed.
     */
    public static String getOutputDir() {
        String dir = Storage.DIRECTORY + "/.sticker_output";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;

    }

    /**
     * Unlike the other getters this does not create the directory; copyAssetFile creates it when
     * it copies into it.
     */
    public static String getInputDir() {
        return Storage.DIRECTORY + "/.sticker_input_mojime";
    }

    public static String getHistoryDir() {
        String dir = Storage.DIRECTORY + "/.historyface";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    public static String getRootDir() {
        return Storage.DIRECTORY;
    }

    public static String getGifWorkDir() {
        String dir = Storage.DIRECTORY + "/.gifwork";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    public static String getMojiMeDir() {
        String dir = Storage.DIRECTORY + "/.MojiMe";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    /**
     * Maps "CN" to demoj_cn.js, "TW" to demoj_tw.js and every other value to demoj.js.
     * GalleryAppImpl.country must be non-null.
     */
    public static String getDemojFileName() {
        return GalleryAppImpl.country.equals("CN") ? DEMOJ_CN_JS : GalleryAppImpl.country
                .equals("TW") ? DEMOJ_TW_JS : DEMOJ_JS;
    }

    public static String getInterDemojFileName() {
        return GalleryAppImpl.country.equals("CN") ? INTERDEMOJ_CN_JS : GalleryAppImpl.country
                .equals("TW") ? INTERDEMOJ_TW_JS : INTERDEMOJ_JS;
    }

    /**
     * 将asset下的文件，复制到SDCard的指定目录
     * 
     * @param context
     * @param filePath asset下的路径
     * @param fileName 目标文件名
     * @param outPath SDCard下的目录
     * @return
     */
    public static boolean copyAssetFile(Context context, String filePath, String fileName,
            String outPath) {
        // Returns true without copying when the target file already exists, so repeat calls are
        // cheap. It returns false if the target directory cannot be made, if createNewFile fails,
        // or on any IOException.
        AssetManager assetManager = context.getAssets();

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // 判断newPath目录是否存在，不存在就创建
            File newPathFile = new File(outPath);
            if (!newPathFile.exists()) {

                System.out.println("目标文件所在目录不存在，准备创建它！");
                if (!newPathFile.mkdirs()) {

                    System.out.println("创建目标文件所在目录失败！");
                    return false;
                }
            }

            // 判断fileName文件是否存在
            inputStream = assetManager.open(filePath);

            // An existing file is kept as is, even one left behind by an earlier failed copy.
            File newFile = new File(outPath + File.separator + fileName);
            if (!newFile.exists()) {
                if (newFile.createNewFile()) {

                    outputStream = new FileOutputStream(outPath + File.separator + fileName);
                    byte[] buffer = new byte[10240];
                    int byteCount = 0;

                    // The loop stops on -1 at end of stream, and also stops on a zero-length read.
                    while ((byteCount = inputStream.read(buffer)) > 0) {

                        outputStream.write(buffer, 0, byteCount);
                    }
                    // 刷新文件流
                    outputStream.close();
                    outputStream = null;

                    // 关闭流
                    inputStream.close();
                    inputStream = null;

                    // 如果是压缩文件就解压
                    if (fileName.endsWith(".zip")) {

                        // Strips the four-character ".zip" suffix, so outPath "/in" and "pack.zip"
                        // unpack into /in/pack. unzipFile's result is ignored, so a failed unpack
                        // still returns true.
                        unzipFile(newFile, outPath + File.separator
                                + fileName.substring(0, fileName.length() - 4));
                    }

                } else {

                    return false;
                }
            }

        } catch (IOException e) {
            Log.e(LOG_TAG, "copyAssetData:" + e.toString());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 将rsc下指定的文件复制到SDCard的输入目录
     * 
     * @param context
     * @param mojiStrings
     * @return
     */
    public static boolean copyAssetFiles(Context context, String[] mojiStrings) {

        // Names whose file already exists in the input directory are skipped and do not change
        // res. After the first failed copy, the !res test short-circuits, so later missing names
        // are not copied and the result stays false. An empty array gives true.
        boolean res = true;
        String assetsPath = "rsc" + File.separator;
        for (int i = 0; i < mojiStrings.length; i++) {
            if (!(new File(getInputDir() + File.separator + mojiStrings[i])).exists()) {
                if (!res || !copyAssetFile(context, assetsPath + mojiStrings[i], mojiStrings[i],
                        getInputDir())) {
                    res = false;
                } else {
                    res = true;
                }
            }
        }
        return res;
    }

    /**
     * 合并json文件
     * 
     * @param mergeJsonPath
     * @param baseJsonPath
     * @return
     */
    public static boolean mergeThemeJson(String mergeJsonPath, String baseJsonPath) {
        // Appends to each base array only the merge entries at positions at or past the base
        // array's length. This assumes the leading entries of both files match. The result is
        // written back over baseJsonPath. Any exception, such as a missing file or unparsable
        // JSON, gives false.
        try {
            File mergeJsonFile = new File(mergeJsonPath);
            File baseJsonFile = new File(baseJsonPath);
            FileInputStream mergeJsonInputStream = new FileInputStream(mergeJsonFile);
            FileInputStream baseJsonInputStream = new FileInputStream(baseJsonFile);
            String mergeJsonString = TextUtil.readStream(mergeJsonInputStream);
            String baseJsonString = TextUtil.readStream(baseJsonInputStream);
            JsonMap mergeJsonMap = new JsonMap(mergeJsonString);
            JsonMap baseJsonMap = new JsonMap(baseJsonString);
            JsonArray mergeTheme = mergeJsonMap.getArray("theme");
            JsonArray baseTheme = baseJsonMap.getArray("theme");
            JsonArray mergeItem = mergeJsonMap.getArray("item");
            JsonArray baseItem = baseJsonMap.getArray("item");

            // Example: base theme has 3 entries and merge has 5, so merge entries 3 and 4 are
            // appended. If base is already as long or longer, nothing is added.
            for (int i = baseTheme.size(), n = mergeTheme.size(); i < n; i++) {
                baseTheme.add(mergeTheme.get(i));
            }
            for (int i = baseItem.size(), n = mergeItem.size(); i < n; i++) {
                baseItem.add(mergeItem.get(i));
            }
            theme.ThemeFileLoader.writeJsonFile(baseJsonMap, baseJsonPath);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("MergeError", e.toString());
            return false;
        }
    }

    /**
     * 将asset下的文件，复制到SDCard的指定目录
     * 
     * @param context
     * @param fileName rsc下的目录名
     */
    public static boolean copyDemojPngs(Context context, String fileName) {
        // Lists rsc/<fileName> in the assets and copies each entry into the input directory. Only
        // the last entry's result is returned, so earlier failures can be hidden.
        AssetManager assetManager = context.getAssets();

        String[] pngNames = null;

        try {
            pngNames = assetManager.list("rsc/" + fileName);

        } catch (IOException e) {
            Log.e(LOG_TAG, "copyDemojPngFromassetToSdcard:" + e.toString());
            e.printStackTrace();
            return false;
        }

        // Starts false, so an empty asset directory reports failure.
        boolean res = false;

        // 遍历输出所有图片文件名
        for (String pngName : pngNames) {

            System.out.println("==========" + pngName);
            String assetsPath = "rsc/" + fileName + File.separator + pngName;
            try {
                res = copyAssetFile(context, assetsPath, pngName, getInputDir());
            } catch (Exception e) {
                Log.e(LOG_TAG, "copyDemojPngFromassetToSdcard:" + e.toString());
                res = false;
            }
        }
        return res;

    }

    /**
     * 将asset下的文件，复制到SDCard的指定目录
     * 
     * @param context
     * @param fileName rsc下double_目录的后缀
     */
    public static boolean copyDoubleDemojPngs(Context context, String fileName) {
        // Same as copyDemojPngs but reads rsc/double_<fileName>; for example, fileName "x" reads
        // rsc/double_x.
        boolean res = false;
        AssetManager assetManager = context.getAssets();

        String[] pngNames = null;

        try {
            pngNames = assetManager.list("rsc/double_" + fileName);

        } catch (IOException e) {
            Log.e(LOG_TAG, "copyDoubleDemojPngFromassetToSdcard:0" + e.toString());
            e.printStackTrace();
            return false;
        }
        // 遍历输出所有图片文件名
        for (String pngName : pngNames) {

            System.out.println("==========" + pngName);
            String assetsPath = "rsc/double_" + fileName + File.separator + pngName;
            try {
                res = copyAssetFile(context, assetsPath, pngName, getInputDir());
            } catch (Exception e) {
                Log.e(LOG_TAG, "copyDoubleDemojPngFromassetToSdcard:1" + e.toString());
                res = false;
            }
        }
        return res;
    }

    /**
     * 解压缩一个文件
     * 
     * @param zipFile 压缩文件
     * @param folderPath 解压缩的目标目录
     */
    public static boolean unzipFile(File zipFile, String folderPath) throws ZipException,
            IOException {

        // Returns false if the target path exists as a regular file. The mkdirs result is not
        // checked. Any exception while extracting is logged and gives false, and entries already
        // written are left on disk.
        File desDir = new File(folderPath);
        if (desDir.exists()) {
            if (!desDir.isDirectory()) {
                return false;
            }
        } else {
            desDir.mkdirs();
        }

        boolean res = true;
        try {

            ZipFile zf = new ZipFile(zipFile);
            for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements();) {

                ZipEntry entry = ((ZipEntry) entries.nextElement());
                extractEntry(zf, entry, folderPath);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error while extracting file " + zipFile, e);
            res = false;
        }
        return res;
    }

    private static void extractEntry(ZipFile zf, ZipEntry entry, String folderPath)
            throws IOException {

        // An entry whose canonical path is not inside folderPath, such as "../a", is skipped
        // silently. The appended separator also stops a sibling like folderPath + "2" from passing
        // the prefix test.
        if (!new File(folderPath, entry.getName()).getCanonicalPath()
                .startsWith(new File(folderPath).getCanonicalPath() + File.separator)) {
            return;
        }
        if (entry.isDirectory()) {
            File dir = new File(folderPath, entry.getName());
            ensureDirectory(dir);
        } else {
            String file = folderPath + File.separator + entry.getName();
            // Re-reads the joined path's characters as Latin-1 bytes and decodes them as GB2312.
            // Entry names stored in that encoding then come out readable. The conversion covers
            // the whole path, including folderPath, and directory entries skip it.
            file = new String(file.getBytes("8859_1"), "GB2312");

            File f = new File(file);
            if (!f.getParentFile().exists()) {
                ensureDirectory(f.getParentFile());
            }
            Log.v(LOG_TAG, "Extracting: " + entry);
            BufferedInputStream is = new BufferedInputStream(zf.getInputStream(entry));
            BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(f));
            // 从压缩文件流复制到输出文件流中
            try {
                // The finally block closes both streams even when the copy throws, and the
                // exception then propagates to unzipFile.
                StreamUtils.copy(is, os);
            } finally {

                os.close();
                is.close();
            }
        }
    }

    /**
     * Throws an unchecked exception on failure; inside unzipFile this is caught and turned into a
     * false result.
     */
    private static void ensureDirectory(File dir) {

        if (!dir.exists()) {
            Log.v(LOG_TAG, "Creating dir " + dir.getName());
            if (!dir.mkdirs())
                throw new RuntimeException("Can not create dir " + dir);
        }
    }

    /**
     * Returns false, without throwing, when the file already exists, when the path ends with a
     * separator, when the parent cannot be created, or when createNewFile fails or throws.
     */
    public static boolean createFile(String filePath) {

        System.out.println("创建单个文件==========" + filePath);
        boolean res = false;
        File file = new File(filePath);
        if (file.exists()) {

            System.out.println("创建单个文件" + filePath + "失败，目标文件已存在！");
        }

        else if (filePath.endsWith(File.separator)) {

            System.out.println("创建单个文件" + filePath + "失败，目标文件不能为目录！");
        }

        else {

            if (!file.getParentFile().exists()) {

                System.out.println("目标文件所在目录不存在，准备创建它！");
                if (!file.getParentFile().mkdirs()) {

                    System.out.println("创建目标文件所在目录失败！");
                    return res;
                }
            }

            try {
                if (file.createNewFile()) {

                    System.out.println("创建单个文件" + filePath + "成功！");
                    res = true;
                } else {
                    System.out.println("创建单个文件" + filePath + "失败！");
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "createFile:" + e.toString());
                e.printStackTrace();
                System.out.println("创建单个文件" + filePath + "失败！" + e.getMessage());
            }
        }
        return res;
    }

    /**
     * fileName is a full destination path, while the asset is opened by its last path part at the
     * asset root; for example, "/sdcard/a/demoj.js" reads asset "demoj.js". Because createFile
     * fails on an existing file, an existing target is never overwritten. IOExceptions propagate.
     */
    public static void copyAssetToFile(Context context, String fileName) throws IOException {

        if (context == null || fileName == null || "".equals(fileName.trim())
                || !createFile(fileName)) {
            return;
        }

        File tempFile = new File(fileName);
        OutputStream os = new FileOutputStream(fileName);
        InputStream is = context.getAssets().open(tempFile.getName());

        byte[] b = new byte[1024];
        int read = 0;
        for (read = is.read(b); read > 0; read = is.read(b)) {
            os.write(b, 0, read);
        }

        // 释放资源
        os.flush();
        is.close();
        os.close();
    }

    public static boolean clearOutputDir() {
        // getOutputDir creates the directory first, so deleteDirectory always finds a directory to
        // remove.
        return StickerFileUtil.deleteDirectory(StickerFileUtil.getOutputDir());
    }

    /**
     * Deletes recursively depth-first, then removes dirPath itself in every branch. Individual
     * delete results are ignored. It returns true unless an exception occurs, including when the
     * path did not exist.
     */
    public static boolean deleteDirectory(String dirPath) {
        boolean res = false;
        try {

            File dirFile = new File(dirPath);
            if (!dirFile.exists() || !dirFile.isDirectory()) {
                // 不存在或不是目录时不做内部整理
            } else if (dirFile.listFiles().length == 0) {
                dirFile.delete(); // 所在目录为空的话就开始删除这个空文件夹
            } else {
                File[] files = dirFile.listFiles(); // 目录非空的话进行内部整理
                for (int i = 0; i < files.length; i++) {

                    if (files[i].isDirectory()) // 如果是文件夹就深入一级
                    {
                        deleteDirectory(files[i].getAbsolutePath()); // 这个是递归语句，深入遍历，区别于下面的文件删除
                    }
                    files[i].delete(); // 删除本层的文件或已整理完的子目录
                }
            }
            dirFile.delete(); // 最后删除本目录
            res = true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "delAllFile:" + e.toString());
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Identical path strings count as success with no I/O. The check is textual, so two spellings
     * of the same file would still be copied. Null arguments or a missing source give false. An
     * existing destination is overwritten.
     */
    public static boolean copyFile(String srcFileName, String desFileName) {

        boolean res = true;
        if (srcFileName == null || desFileName == null) {
            res = false;
        } else if (srcFileName.compareTo(desFileName) == 0) {
            res = true;
        } else {
            try {
                File srcFile = new File(srcFileName);
                File desFile = new File(desFileName);

                if (!srcFile.exists()) { // 原文件是否存在
                    res = false;
                } else {

                    InputStream fis = new FileInputStream(srcFileName);
                    File desFileParent = desFile.getParentFile();
                    // 如果不存在而且也无法建立，就返回错误退出
                    if (desFileParent.exists() || desFileParent.mkdirs()) {
                        FileOutputStream fos = new FileOutputStream(desFileName);

                        int read;
                        int count = 0;
                        byte[] buffer = new byte[1024];
                        while ((read = fis.read(buffer)) != -1) // 从输入流中读入到内存
                        {
                            count += read;
                            fos.write(buffer, 0, read); // 从内存写到文件
                        }
                        fos.flush(); // 缓存输出到文件
                        // 释放资源
                        fos.close();
                        fis.close();
                    } else {
                        res = false;
                    }
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "copyFile:" + e.toString());
                res = false;
            }
        }
        return res;
    }

    /**
     * Copies only entries whose name starts with gif_<counter>_ and whose name differs from
     * giftPath. Each copy's ".gif" becomes <curTime>.gif; for example, gif_3_7_n.gif with curTime
     * 1000 becomes gif_3_7_n1000.gif. Destinations that already exist are skipped. If pathFrom is
     * not a directory, list() returns null and the resulting exception gives false.
     */
    public static boolean copyGifFiles(long curTime, int counter, String pathFrom, String pathTo,
            String giftPath) {
        try {
            // 新建目标目录
            (new File(pathTo)).mkdirs();
            // 获取源文件夹当前下的文件或目录
            File listFile = new File(pathFrom);
            String[] fileListStrings = listFile.list();
            for (int i = 0; i < fileListStrings.length; i++) {
                File temp = null;
                if (pathFrom.endsWith(File.separator)) {
                    temp = new File(pathFrom + fileListStrings[i]);
                } else {
                    temp = new File(pathFrom + File.separator + fileListStrings[i]);
                }
                if (giftPath != null && giftPath.equals(temp.getName())) {
                    continue;
                }
                if (!temp.getName().startsWith("gif_" + counter + "_")) {
                    continue;
                }
                if (temp.isFile()) {
                    FileInputStream fis = new FileInputStream(temp);
                    File destFile = new File(pathTo + "/"
                            + temp.getName().replace(".gif", curTime + ".gif"));
                    if (destFile.exists()) {
                        continue;
                    }
                    FileOutputStream fos = new FileOutputStream(destFile);
                    int read;
                    byte[] buffer = new byte[1024 * 5];
                    while ((read = fis.read(buffer)) != -1) {
                        fos.write(buffer, 0, read);
                    }
                    fos.flush();
                    // 释放资源
                    fos.close();
                    fis.close();
                }
                // Recursion only reaches subdirectories whose names also pass the gif_<counter>_
                // prefix test above.
                if (temp.isDirectory()) {
                    copyGifFiles(curTime, counter, pathFrom + "/" + fileListStrings[i], pathTo
                            + "/" + fileListStrings[i], giftPath); // 递归复制
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "copyFolder:" + e.toString());
            return false;
        }
        return true;
    }

    /**
     * Removes everything below dirPath. It removes dirPath itself only when it was already empty;
     * a non-empty dirPath is kept while its emptied subdirectories are deleted.
     */
    public static void deleteDirectoryContents(String dirPath) {
        File dirFile = new File(dirPath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            // 不存在或不是目录时不做处理
        } else if (dirFile.listFiles().length == 0) {
            dirFile.delete(); // 所在目录为空的话就开始删除这个空文件夹
        } else {
            File[] files = dirFile.listFiles(); // 目录非空的话进行内部整理
            int size = dirFile.listFiles().length;

            for (int i = 0; i < size; i++) {

                if (files[i].isDirectory()) // 如果是文件夹就深入一级
                {
                    deleteDirectoryContents(files[i].getAbsolutePath()); // 这个是递归语句，深入遍历，区别于下面的文件删除
                }
                files[i].delete(); // 删除本层的文件或已整理完的子目录
            }
        }
    }

    /**
     * Returns the first name with the prefix gif_<typeId>_<id>, or null if none match. This is a
     * plain prefix test, so typeId 2 and id 1 would also match gif_2_10_n.gif if that name came
     * first.
     */
    public static String findGifFile(int typeId, int id, List<String> fileNames) {
        String filePrefix = "gif_" + typeId + "_" + id;
        for (int i = 0; i < fileNames.size(); i++) {
            String fileName = fileNames.get(i);
            if (fileName.startsWith(filePrefix)) {
                return fileName;
            }
        }
        return null;
    }

    /**
     * Counts names in the output directory that start with gif_<type>_ and appends each one to
     * fileNames when it is non-null. The list is added to, not cleared. Any exception gives -1.
     */
    public static int countGifFiles(int type, boolean includeAll, List<String> fileNames) {
        int count = -1;

        try {
            count = 0;
            String inDirPath = getOutputDir();
            File inDir = new File(inDirPath);

            String fileArray[] = inDir.list();
            for (int i = 0; i < fileArray.length; i++) {
                String fileName = fileArray[i];
                if (includeAll) {
                    if (fileName.startsWith("gif_" + type + "_")) {
                        if (fileNames != null) {
                            fileNames.add(fileName);
                        }
                        count++;
                    }
                } else {
                    if (fileName.startsWith("gif_" + type + "_")) {
                        if (fileNames != null) {
                            fileNames.add(fileName);
                        }
                        count++;
                    }
                }

            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "getGifCountByThemeId:" + e.toString());
            count = -1;
        }
        return count;
    }

    /**
     * When an app context is available, deletes MediaStore image rows whose DATA column equals
     * path. It then deletes the file itself unless the path is a directory. All exceptions are
     * swallowed.
     */
    public static void deleteMediaFile(String path) {
        Log.d(LOG_TAG, "deleteFile path=" + path);
        ContentResolver resolver = null;
        try {
            if (CameraAppHolder.context != null) {
                resolver = CameraAppHolder.context.getContentResolver();
                String[] args = {
                    path
                };
                resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.ImageColumns.DATA + " = ?", args);
            }

            final File file = new File(path);
            if (!file.isDirectory()) {
                file.delete();
            }
        } catch (Exception e) {
        }
    }

}
