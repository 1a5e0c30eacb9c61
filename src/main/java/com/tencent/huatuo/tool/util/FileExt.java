package com.tencent.huatuo.tool.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.tencent.huatuo.tool.log.CLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * @brief Utility (extended) classes for file operations
 *
 */
public final class FileExt {
    private FileExt() {
    }

    /**
     * @brief Delete a file or a directory recursively.
     *
     * @param file - The file to delete.
     * @return false if any error occoured.
     */
    public static boolean delete(File file) {
        if (file == null) {
            return false;
        }

        // A path that does not exist is neither file nor directory and gives false.
        if (file.isFile()) {
            return file.delete();
        } else if (file.isDirectory()) {
            boolean isSuccess = true;
            File[] subFiles = file.listFiles();
            if (subFiles != null && subFiles.length > 0) {
                for (File subFile : subFiles) {
                    // After the first failed child, later children are not attempted and the
                    // directory itself is kept.
                    if (!isSuccess || !delete(subFile)) {
                        isSuccess = false;
                    }
                }
            }

            if (isSuccess) {
                return file.delete();
            }
        }
        return false;
    }

    /**
     * @brief Delete a file in the specific path.
     *
     * @param path - File path.
     * @return false if any error occoured.
     */
    public static boolean delete(String path) {
        if (StringExt.isNullOrEmpty(path)) {
            return false;
        }

        return delete(new File(path));
    }

    /**
     * @brief Read text from the asset file.
     * @param context - Android global Context.
     * @param filePath - Asset file path relative to the asset directory.
     * @return text content or null if failed to read.
     */
    public static String readAllTextFromAssets(Context context, String filePath) {
        if (context == null || StringExt.isNullOrEmpty(filePath)) {
            return null;
        }

        AssetManager assetManager = context.getResources().getAssets();
        try {
            // Asset text is decoded as UTF-8.
            BufferedReader bfReader = new BufferedReader(new InputStreamReader(assetManager.open(filePath), "UTF8"));
            String lineTxt = null;
            StringBuilder text = new StringBuilder();

            while ((lineTxt = bfReader.readLine()) != null) {
                // readLine drops line terminators, so lines are joined with no separator.
                text.append(lineTxt);
            }
            bfReader.close();
            return text.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * @brief Read all text from the disk.
     * @param filePath - The file path.
     * @return the text content or null if can't get.
     */
    public static String readAllText(String filePath) {
        // filePath must be non-null; the null check applies only to the File overload.
        return readAllText(new File(filePath));
    }

    /**
     * @brief Read all text from the disk.
     * @param file - The file object represents the file.
     * @return the text content or null if can't get.
     */
    public static String readAllText(File file) {
        if (file == null) {
            return null;
        }

        byte[] data;
        try {
            // Buffer is sized from the file length at call time, cast to int.
            data = new byte[(int) file.length()];
            FileInputStream fis = new FileInputStream(file);
            fis.read(data, 0, data.length);
            fis.close();
            return new String(data, "UTF8");
        } catch (FileNotFoundException e) {
            CLog.e("io", e);
        } catch (IOException e) {
            CLog.e("io", e);
        }

        return null;
    }

    /**
     * @brief Write text content to the disk.
     * @param filePath - The file path.
     * @param text - The text content.
     * @return true if success.
     */
    public static boolean writeAllText(String filePath, String text) {
        return writeAllText(new File(filePath), text);
    }

    /**
     * @brief Write text content to the disk.
     * @param file - The file object represents the file.
     * @param text - The text content.
     * @return true if success.
     */
    public static boolean writeAllText(File file, String text) {
        // Empty text gives false and leaves any existing file untouched.
        if (file == null || StringExt.isNullOrEmpty(text)) {
            return false;
        }

        FileOutputStream stream = null;
        try {
            // FileOutputStream replaces existing content rather than appending.
            stream = new FileOutputStream(file);
            OutputStreamWriter outs = new OutputStreamWriter(stream, "UTF8");
            outs.write(text);
            outs.flush();
            outs.close();

            return true;
        } catch (FileNotFoundException e) {
            CLog.e("io", e);
        } catch (IOException e) {
            CLog.e("io", e);
        } finally {
            // Also closes the file when writing failed.
            StreamExt.close(stream);
        }

        return false;
    }
}
