package com.elnorex.phonelocation;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run: the stub server, the settings that point the app at it, what a device
 * gives an app (data directory under /data/data, native library directory), and waiting for the
 * app's background work.
 */
public class AppHost {
    public static StubServer server;

    public static StubServer start() throws Exception {
        return start(Collections.emptyMap());
    }

    public static StubServer start(Map<String, String> settings) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new StubServer(settings).start(0);
        System.setProperty("API_BASE_URL", "http://127.0.0.1:" + server.getPort() + "/api/");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        Application app = RuntimeEnvironment.getApplication();
        File nativeDir = new File(app.getApplicationInfo().dataDir, "lib");
        nativeDir.mkdirs();
        app.getApplicationInfo().nativeLibraryDir = nativeDir.getPath();
        Path link = Paths.get("/data/data", app.getPackageName());
        Files.createDirectories(link.getParent());
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, Paths.get(app.getApplicationInfo().dataDir));
        return server;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static android.app.Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
