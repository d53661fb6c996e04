/*
 * Asset and stream helpers that log an IOException instead of throwing it; writeStream accepts the
 * null result of openAsset as nothing to write.
 */
package com.elnorex.phonelocation.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * @return the asset's stream, or null when the asset is missing
     */
    public static InputStream openAsset(Context context, String name) {
        try {
            return context.getAssets().open(name);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the stream into the file and closes it. A null stream writes nothing.
     */
    public static void writeStream(File file, InputStream in) {
        if (in == null) {
            return;
        }
        // Both streams close here, including the input the caller passed in, whether or not the
        // copy fails.
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            // Copies until read returns -1. With a non-empty buffer read never returns 0, so
            // ending on 0 drops no data.
            while ((count = input.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Removes the partial file so that a later existence check, as in DatabaseUtils, does
            // not take it as complete.
            file.delete();
        }
    }
}
