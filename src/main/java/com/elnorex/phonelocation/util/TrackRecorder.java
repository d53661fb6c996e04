/*
 * Opens the file in append mode on every call and writes one line. The method lock stops lines
 * from two threads from interleaving.
 */
package com.elnorex.phonelocation.util;

import com.elnorex.phonelocation.MyApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

/**
 * Keeps the device's own track: each segment is appended to files/track.csv as
 * "time,fromLng,fromLat,toLng,toLat".
 */
public class TrackRecorder {

    public static synchronized void record(double fromLng, double fromLat, double toLng, double toLat) {
        File file = new File(MyApplication.instance.getFilesDir(), "track.csv");
        try (FileWriter writer = new FileWriter(file, true)) {
            // Locale.US keeps the decimal point a dot, so commas stay field separators; %f writes
            // six decimals and %n the platform line end.
            writer.write(String.format(Locale.US, "%d,%f,%f,%f,%f%n", System.currentTimeMillis(),
                    fromLng, fromLat, toLng, toLat));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
