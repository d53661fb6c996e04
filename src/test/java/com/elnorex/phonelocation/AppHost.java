/*
 * Sets up the host side of every test and offers shared steps that go through the stub server's
 * API. start replaces any running StubServer. It points the app's API base URL and the JVM's http
 * and https proxies at that server, clears EventBus's default instance and binds LocationService.
 * It also links /data/data/<package> to Robolectric's data directory, and every test calls it
 * first. loginAs and befriend use the app's own HttpUtils client and save the login in CacheUtils,
 * so screens built afterwards start logged in. await advances the main looper while polling,
 * because results arrive from background threads.
 */
package com.elnorex.phonelocation;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.ProcessRequestFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.RegisterUserDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.service.LocationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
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
    /**
     * Only one server runs at a time: start stops the previous one before building a new one.
     */
    public static StubServer server;

    public static StubServer start() throws Exception {
        return start(Collections.emptyMap());
    }

    public static StubServer start(Map<String, String> settings) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new StubServer(settings).start();
        System.setProperty("API_BASE_URL", "http://127.0.0.1:" + server.getPort() + "/api/");
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Other plain-http traffic goes by proxy to the server's separate geocoder port, so it
        // never leaves this machine.
        System.setProperty("http.proxyPort", String.valueOf(server.getGeocoderPort()));
        // Keeps the SDKs' own https calls (crash reports) on this machine too.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getGeocoderPort()));
        // A new process each test: no bus subscribers of an earlier one.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // A device's runtime logs an uncaught exception and ends only the app's process; here the
        // process is the whole test run, so it is logged (the crash SDK passes it on to this).
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            System.err.println("Uncaught exception in thread " + thread.getName());
            error.printStackTrace();
        });
        Application app = RuntimeEnvironment.getApplication();
        // An empty "lib" directory under the data directory serves as the native library
        // directory. It is created first so the path exists when the app looks at it.
        File nativeDir = new File(app.getApplicationInfo().dataDir, "lib");
        nativeDir.mkdirs();
        app.getApplicationInfo().nativeLibraryDir = nativeDir.getPath();
        Intent bind = new Intent(app, LocationService.class);
        // Registers the binder of a fully set-up LocationService for this intent, so the app's
        // bindService call connects to a real service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, LocationService.class),
                Robolectric.setupService(LocationService.class).onBind(bind));
        Path link = Paths.get("/data/data", app.getPackageName());
        Files.createDirectories(link.getParent());
        // createSymbolicLink fails if the path already exists, so the link left by an earlier test
        // is deleted first.
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, Paths.get(app.getApplicationInfo().dataDir));
        return server;
    }

    public static CommonApiService api() {
        // The same client the screens use, so calls made here share the server and base URL the
        // app was given.
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }

    /** Registers the account on the server and logs in as it, as the login screen leaves it. */
    public static void loginAs(String phone, String password) {
        // The register result is ignored, so loginAs works for both new and already registered
        // numbers.
        api().register(new RegisterUserDto(phone, password));
        DataResponse<LoginVO> response = api().login(new RegisterUserDto(phone, password));
        // Storing the login data and credentials in CacheUtils is what leaves the app logged in.
        // The two calls above only change server state.
        CacheUtils.setLoginData(response.getData());
        CacheUtils.setUserNamePassword(phone, password);
    }

    /** Makes a and b friends through the server (a asks, b accepts); leaves b logged in. */
    public static void befriend(String a, String b) {
        loginAs(a, "abc123");
        // Sent while logged in as a. FriendLocationTest expects this remark in the toolbar title.
        api().requestFriend(new RequestFriendDto().setOtherUserName(b).setFriendRemark("remark of " + b));
        loginAs(b, "abc123");
        // Reads only page 0 of b's pending requests and accepts each one found there.
        for (JPushBean request : api().request_list(new FriendListDto().setPageIndex(0)).getData().getContent()) {
            api().processRequest(new ProcessRequestFriendDto().setRequestId(request.getId()).setAccept(true));
        }
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 000 ms of wall time. Each pass sleeps 20 ms and then advances the
        // looper 20 ms, so the condition is checked about every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The real sleep lets background threads such as HTTP calls make progress. idleFor
            // then runs the tasks they posted to the main looper, such as view updates.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    public static android.app.Dialog latestDialog() {
        // Robolectric returns null here until some dialog has been shown, which is why callers
        // check for null first.
        return ShadowDialog.getLatestDialog();
    }
}
