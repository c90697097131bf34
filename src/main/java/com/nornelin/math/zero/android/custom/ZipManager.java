/*
 * Reads the zip as a stream, one entry at a time. Directory entries become folders, and file
 * entries get any missing parent folders before their bytes are copied into place. Any IOException
 * stops the rest of the unpacking and is only logged with the zip's path; files already written
 * are kept.
 */
package com.nornelin.math.zero.android.custom;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipManager {
    static final String TAG = "ZipManager";

    /**
     * Unpacks every entry of the zip file into the directory, keeping the entries' folders.
     */
    public static void unzip(File zip, File directory) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(directory, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                // ZipInputStream reads stop at the end of the current entry, so only this entry's
                // bytes are copied.
                DownloadTask.copy(in, out);
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, zip + " : " + e.getLocalizedMessage());
        }
    }
}
