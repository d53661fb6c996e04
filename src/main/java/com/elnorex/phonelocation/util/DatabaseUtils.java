/*
 * Relies on FileUtils: openAsset gives null for a missing asset, which writeStream skips, and a
 * failed copy deletes the partial file, so the next call tries again.
 */
package com.elnorex.phonelocation.util;

import android.content.Context;

import java.io.File;

public class DatabaseUtils {

    /**
     * Copies the database shipped in assets into the files directory, once.
     */
    public static void initDatabase(Context context, String dbName) {
        File db = new File(context.getFilesDir(), dbName);
        if (!db.exists()) {
            FileUtils.writeStream(db, FileUtils.openAsset(context, dbName));
        }
    }
}
