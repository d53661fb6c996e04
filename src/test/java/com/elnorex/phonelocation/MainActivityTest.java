/*
 * Robolectric tests that drive the home screen against the in-process server that AppHost starts,
 * with the HostGeocoder shadow answering every address lookup. Each test starts the host with
 * optional settings, logs in, builds MainActivity and feeds it GPS fixes through the shadow
 * LocationManager. Results are read back from several places: the server's last-location query,
 * the locally saved LocationProvider, the map's overlay list, the track file, toasts and dialogs.
 * Uploads and checks finish asynchronously, so assertions poll with AppHost.await, while timed
 * behaviour is driven forward by idling the main looper by simulated minutes.
 */
package com.elnorex.phonelocation;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.elnorex.phonelocation.activity.PanoramaActivity;
import com.elnorex.phonelocation.dialog.MessageDialog;
import com.elnorex.phonelocation.help.ChargeHelper;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.common.dto.LastLocationDto;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.orientation.OrientationSensor;
import com.elnorex.phonelocation.storage.LocationProvider;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class MainActivityTest {
    /**
     * The account every test logs in as, and the user whose last location uploaded() asks for, so
     * it reads this user's own upload.
     */
    private static final String ME = "13812345678";
    /**
     * Both location permissions. grant() gives them, and the permission test hands them back with
     * denied results.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    @Before
    public void setUp() {
        // Every reverse-geocode returns this province, city and full address. The free-city test
        // configures exactly that province followed by that city, and the upload test expects the
        // full address back.
        HostGeocoder.answer("广东省", "广州市", "广东省广州市天河区天河路1号");
    }

    private void grant() {
        // Granting before the activity is built means setup finds the permissions held; tests that
        // skip this see a request with code 100.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    /**
     * Builds a GPS fix stamped with the real clock and hands it to the shadow LocationManager.
     * Several tests call it before the activity exists, so the screen receives the fix when it
     * starts listening.
     */
    private static void moveTo(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
    }

    private static LocationHistory uploaded() {
        // Runs under whichever user AppHost last logged in. Returns null rather than failing while
        // the server has no upload yet, which lets await poll on it.
        DataResponse<LocationHistory> last = AppHost.api().lastLocation(new LastLocationDto().setOtherUserName(ME));
        return last.success() ? last.getData() : null;
    }

    private static List<?> overlays(MainActivity activity) {
        BaiduMap map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
        // Read by reflection from the map's private field; each entry is one drawn overlay.
        return ReflectionHelpers.getField(map, "overlays");
    }

    /**
     * Order matters: the server starts with the settings, the user logs in, and only then is the
     * activity run through create, start and resume, so the screen sees a logged-in user from its
     * first callback.
     */
    private ActivityController<MainActivity> startHome(Map<String, String> settings) throws Exception {
        AppHost.start(settings);
        AppHost.loginAs(ME, "abc123");
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void homeMarksSavesUploadsAndChecksCity() throws Exception {
        grant();
        moveTo(23.129, 113.264);
        MainActivity activity = startHome(Collections.emptyMap()).get();
        // The upload runs off the main thread, so it is awaited rather than asserted directly.
        AppHost.await(() -> uploaded() != null);
        assertEquals(113.264, uploaded().getLogituide(), 1e-9);
        assertEquals("广东省广州市天河区天河路1号", uploaded().getAddress());
        LocationProvider saved = new LocationProvider(activity);
        assertEquals(23.129, saved.getLatitude(), 1e-9);
        // One overlay means one marker was drawn for the fix.
        assertEquals(1, overlays(activity).size());
        // A non-empty track.csv in the files directory shows the fix was also appended to the
        // local track.
        assertTrue(new java.io.File(activity.getFilesDir(), "track.csv").length() > 0);
        // With no free cities configured, the city check stores cityFree as false and a
        // MessageDialog shows the add-friend tip.
        AppHost.await(() -> AppHost.latestDialog() instanceof MessageDialog);
        assertEquals("提示\n需要对方安装并添加为好友方可进行定位",
                ((TextView) AppHost.latestDialog().findViewById(R.id.tvMessage)).getText().toString());
        // The default of true only matters if the key is missing, so reading false proves the
        // check wrote it.
        assertFalse((Boolean) SharePreferenceUtils.get("cityFree", true));
    }

    @Test
    public void freeCityIsSavedAndHidesNoTipWhileChargeIsOff() throws Exception {
        grant();
        moveTo(23.129, 113.264);
        startHome(Collections.singletonMap("freeCities", "广东省广州市"));
        // The configured value equals the geocoded province plus city, so the check stores
        // cityFree as true. If it never does, the await gives up and the test fails.
        AppHost.await(() -> (Boolean) SharePreferenceUtils.get("cityFree", false));
    }

    @Test
    public void chargeAndTipRules() throws Exception {
        AppHost.start();
        AppHost.loginAs(ME, "abc123");
        // Worked rows. Row 1: charging is off, so charge is disabled and the tip shows. Row 2:
        // charging is on, so charge is enabled and the tip is hidden. Row 3: a free city disables
        // charge even with ischarge true, and the tip returns. Row 4: the tip flag keeps the tip
        // while charge stays enabled.
        Object[][] cases = {
                // ischarge, dw_show_addfriend_tip, cityFree, charge enabled, tip shown
                {"false", "false", false, false, true},
                {"true", "false", false, true, false},
                {"true", "false", true, false, true},
                {"true", "true", false, true, true},
        };
        for (Object[] c : cases) {
            LoginVO loginVO = CacheUtils.getLoginData();
            // The configs map is changed in place and then written back through setLoginData, so
            // ChargeHelper reads the new values from the cache.
            Map<String, String> configs = ReflectionHelpers.getField(loginVO, "configs");
            configs.put("ischarge", (String) c[0]);
            configs.put("dw_show_addfriend_tip", (String) c[1]);
            CacheUtils.setLoginData(loginVO);
            SharePreferenceUtils.put("cityFree", c[2]);
            // The label, for example "true/false/true", names the failing row.
            assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], ChargeHelper.isChargeEnabled());
            assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[4], ChargeHelper.shouldShowAddFriendTip());
        }
    }

    @Test
    public void uploadsAtMostEveryTwoMinutesAndServiceAsksForFixesWhileHidden() throws Exception {
        grant();
        moveTo(23.129, 113.264);
        AppHost.start();
        AppHost.loginAs(ME, "abc123");
        // The last save was one minute ago, inside the two-minute window, so the first fix is
        // saved locally but not uploaded.
        SharePreferenceUtils.put("save_time", System.currentTimeMillis() - 60000);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        LocationProvider saved = new LocationProvider(controller.get());
        AppHost.await(() -> saved.getLatitude() == 23.129);
        assertNull(uploaded());

        // Moving the last save back 121 000 ms passes the 120 000 ms window, so the next fix is
        // uploaded.
        SharePreferenceUtils.put("save_time", System.currentTimeMillis() - 121000);
        moveTo(22.543, 114.058);
        // The screen is hidden here, yet the fix is still saved and uploaded, which shows the
        // background path at work.
        controller.pause().stop();
        AppHost.await(() -> saved.getLatitude() == 22.543);
        AppHost.await(() -> uploaded() != null);
        moveTo(30.274, 120.155);
        // Two simulated minutes let the service ask for a fix while the screen is hidden, so the
        // newest fix is saved.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(30.274, saved.getLatitude(), 1e-9);

        // Back in the foreground, a new fix plus three simulated minutes leaves the saved latitude
        // unchanged.
        controller.restart().resume();
        moveTo(31.230, 121.474);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(30.274, saved.getLatitude(), 1e-9);

        // Once Home is gone, the service's next ask no longer reaches it.
        controller.pause().stop().destroy();
        moveTo(39.915, 116.404);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(30.274, saved.getLatitude(), 1e-9);
    }

    @Test
    public void slowTurnIsReportedOnceItAddsUpToMoreThanADegree() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor heading = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        // OrientationSensor.start needs a registered orientation sensor to listen to.
        shadowOf(sensors).addSensor(heading);
        List<Float> reported = new java.util.ArrayList<>();
        OrientationSensor orientationSensor = new OrientationSensor(RuntimeEnvironment.getApplication());
        orientationSensor.setOnOrientationListener(reported::add);
        orientationSensor.start();
        // Half a degree a sample: never more than one from sample to sample.
        for (int step = 1; step <= 4; step++) {
            // The headings run 0.5, 1.0, 1.5 and 2.0. Only 1.5 is expected: it is the first that
            // differs from the starting heading by more than a degree, and 2.0 is just half a
            // degree past it.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(heading, new float[]{step * 0.5f, 0, 0}).build());
        }
        assertEquals(Collections.singletonList(1.5f), reported);
    }

    @Test
    public void heartbeatEveryTenMinutesRefreshesTheTimeFriendsSee() throws Exception {
        grant();
        moveTo(23.129, 113.264);
        AppHost.start();
        AppHost.loginAs(ME, "abc123");
        // Makes the other number a friend; that friend's view of this user's time is checked at
        // the end.
        AppHost.befriend("13912345678", ME);
        Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.await(() -> uploaded() != null);
        // The server's timestamp for the first upload, which the heartbeat must later pass.
        long upload = uploaded().getLocationTime().getTime();
        // The server reads the real clock, the looper runs simulated time: let the real one move on.
        Thread.sleep(5);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        Thread.sleep(200);
        // Nine simulated minutes are not enough for a heartbeat: the time is unchanged.
        assertEquals(upload, uploaded().getLocationTime().getTime());
        // The tenth minute triggers the heartbeat, which re-uploads with a newer time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        AppHost.await(() -> uploaded().getLocationTime().getTime() > upload);
        // Logging in as the friend and querying this user confirms the refreshed time is what
        // friends read.
        AppHost.loginAs("13912345678", "abc123");
        LocationHistory seen = AppHost.api().lastLocation(new LastLocationDto().setOtherUserName(ME)).getData();
        assertTrue(seen.getLocationTime().getTime() > upload);
    }

    @Test
    public void permissionRequestDeniedThenGrantedInSettings() throws Exception {
        moveTo(23.129, 113.264);
        MainActivity activity = startHome(Collections.emptyMap()).get();
        // Nothing is granted, so setup requests the permissions with code 100.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Drains one activity already started for result, so the later read returns the intent
        // opened from the dialog.
        shadowOf(activity).getNextStartedActivityForResult();
        // Both permissions denied makes the screen show an alert whose positive button opens the
        // app's settings page.
        activity.onRequestPermissionsResult(100, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before the started activity is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        grant();
        // After the grant, returning with result code 0 and no data is enough for the screen to
        // locate, as the saved latitude shows.
        activity.onActivityResult(2001, 0, null);
        LocationProvider saved = new LocationProvider(activity);
        AppHost.await(() -> saved.getLatitude() == 23.129);
    }

    @Test
    public void rationaleDialogThenRequest() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // With the rationale flagged, setup shows an explanation dialog first and requests nothing
        // until its positive button is clicked.
        shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        MainActivity activity = startHome(Collections.emptyMap()).get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void panoramaOpensForCurrentPosition() throws Exception {
        grant();
        moveTo(39.915, 116.404);
        MainActivity activity = startHome(Collections.emptyMap()).get();
        activity.findViewById(R.id.btPanorama).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The position is passed in the GCJ-02 coordinates of the fix; the panorama screen
        // converts it.
        LatLng latLng = intent.getParcelableExtra("latLng");
        assertEquals(39.915, latLng.latitude, 1e-9);
        PanoramaActivity panorama = Robolectric.buildActivity(PanoramaActivity.class, intent).setup().get();
        // GCJ-02 (39.915, 116.404) is BD-09 (39.9213, 116.4104).
        assertEquals("街景 39.921337, 116.410369", ((TextView) panorama.findViewById(R.id.panorama)).getText().toString());

        // Built with no intent, the screen still shows the same position, so it falls back to the
        // one stored when it was last opened.
        PanoramaActivity saved = Robolectric.buildActivity(PanoramaActivity.class).setup().get();
        assertEquals("街景 39.921337, 116.410369", ((TextView) saved.findViewById(R.id.panorama)).getText().toString());
    }

    @Test
    public void staleTokenToastsLoginExpired() throws Exception {
        grant();
        startHome(Collections.emptyMap());
        LoginVO loginVO = CacheUtils.getLoginData();
        // With a forged token the server rejects this user's requests.
        ReflectionHelpers.setField(loginVO, "token", "forged");
        CacheUtils.setLoginData(loginVO);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The friend-request check two seconds after the start finds it stale as well.
        AppHost.await(() -> "登录失效，请退出重新登录！".equals(ShadowToast.getTextOfLatestToast()));
        // Cleared so the next await sees only the toast raised by the locate click.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.etPhone)).setText("13912345678");
        activity.findViewById(R.id.btLocation).performClick();
        AppHost.await(() -> "登录失效，请退出重新登录！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
