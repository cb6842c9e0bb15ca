/*
 * Resolves the app's working folders under its external files folder, and reads or deletes files
 * there. Failures are not raised: a read that fails gives an empty string, and the results of
 * mkdirs and delete are ignored.
 */
package lib.common.base.core.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The app's folders and small file helpers.
 */
public class FileUtils {

    /**
     * The app's folder of the given type, made if missing, with a trailing "/": 4 holds cache
     * files, 5 pending ones and 7 the rendered videos.
     */
    public static String getDirectoryPath(Context context, int type) {
        // Any type other than 4 or 5 maps to the video folder, not just 7.
        String name = type == 4 ? "cache" : type == 5 ? "pending" : "video";
        File dir = new File(context.getExternalFilesDir(null), name);
        // mkdirs returns false both when the folder already exists and when it can't be made, so
        // the path is returned either way.
        dir.mkdirs();
        return dir.getPath() + "/";
    }

    // The file's text, or "" when it can't be read.
    public static String readFile(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String readFileFromDir(String dir, String name) {
        return readFile(new File(dir, name));
    }

    // The folder and all it holds.
    public static void deleteRecursively(File file) {
        // The contents go first because File.delete only removes an empty folder. On a plain file
        // listFiles gives null, so only the file itself is deleted.
        clearDirectory(file);
        file.delete();
    }

    // All the folder holds; the folder stays.
    public static void clearDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteRecursively(file);
            }
        }
    }
}
