/*
 * Logging under a single tag, and a recursive byte count of a file tree.
 */
package com.obradex.file.euexfilemgrextension;

import android.util.Log;

import java.io.File;

public class FileUtils {

    private static final String TAG = "FileMgrExtension";

    public static void DLog(String msg) {
        Log.d(TAG, msg);
    }

    /** Bytes of all files below the folder (a plain file counts its own length; nothing there gives 0). */
    public static long getFolderSize(File file) {
        File[] children = file.listFiles();
        // listFiles returns null for a plain file, a missing path or an unreadable folder, so
        // these give the file's length or 0.
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            // Recursion goes as deep as the folder tree; an empty folder adds 0.
            size += getFolderSize(child);
        }
        return size;
    }
}
