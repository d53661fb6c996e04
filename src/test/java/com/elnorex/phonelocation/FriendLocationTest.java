/*
 * Tests the screens for a friend's last position and track history, as A sees them for B. setUp
 * registers both users and befriends them, which leaves B logged in. bWasAt relies on that to
 * upload points as B before switching to A. Screens receive B's number in both "extra_bean" and
 * "phoneNumber", so either screen finds it. Map state is read by reflection from the BaiduMap's
 * private "overlays" and "mapStatus" fields.
 */
package com.elnorex.phonelocation;

import android.content.ContextWrapper;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.elnorex.phonelocation.activity.HistoryActivity;
import com.elnorex.phonelocation.activity.LocationActivity;
import com.elnorex.phonelocation.activity.PanoramaActivity;
import com.elnorex.phonelocation.net.net.common.dto.AddLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.RegisterUserDto;
import com.elnorex.phonelocation.util.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A friend's last position and track history. */
@RunWith(RobolectricTestRunner.class)
public class FriendLocationTest {
    /**
     * A is the viewer, and B is the friend whose position and track are shown.
     */
    static final String A = "13812345678", B = "13912345678";

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        AppHost.api().register(new RegisterUserDto(A, "abc123"));
        AppHost.api().register(new RegisterUserDto(B, "abc123"));
        // befriend finishes logged in as B, which is the state bWasAt expects.
        AppHost.befriend(A, B);
    }

    /** B uploads the points, as B's app does; then A uses the app. */
    private static void bWasAt(double[][] points) {
        for (double[] point : points) {
            // Each address is "地址" followed by the latitude, so a screen's address text shows
            // which point it chose. For example, 22.55 gives "地址22.55".
            AppHost.api().addLocation(new AddLocationDto().setLatituide(point[0]).setLogituide(point[1]).setAddress("地址" + point[0]).setNetName("wifi"));
        }
        // Switching to A here means every screen opened afterwards queries as the viewer.
        AppHost.loginAs(A, "abc123");
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("extra_bean", B).putExtra("phoneNumber", B);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<?> overlays(android.app.Activity activity) {
        return ReflectionHelpers.getField(((MapView) activity.findViewById(R.id.bmapView)).getMap(), "overlays");
    }

    /**
     * Searches the view tree depth-first for a Button whose text equals label. It returns the
     * first match in child order, or null if none.
     */
    private static Button button(View view, String label) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
            return (Button) view;
        }
        // The loop condition also handles leaf views: for a non-group it stops before any cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void lastPositionWithTimeRemarkAddressAndItsButtons() throws Exception {
        bWasAt(new double[][]{{22.54, 114.05}, {22.55, 114.06}});
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class, intent(LocationActivity.class)).setup().get();
        // Of the two uploads, the later point 22.55 is the one expected on screen.
        AppHost.await(() -> text(activity, R.id.tvAddress).equals("地址22.55"));
        assertTrue(text(activity, R.id.tvLocationTime).startsWith("定位时间:" + DateUtil.formatDate(0)));
        // The title joins B's remark, a tab-dash-tab separator and B's number.
        assertEquals("remark of " + B + "\t-\t" + B, text(activity, R.id.toolbar_title));
        assertEquals(1, overlays(activity).size());

        // B logs back in to upload a newer point, and bWasAt returns to A. The refresh click must
        // then show 22.56.
        AppHost.loginAs(B, "abc123");
        bWasAt(new double[][]{{22.56, 114.07}});
        activity.findViewById(R.id.tvRefresh).performClick();
        AppHost.await(() -> text(activity, R.id.tvAddress).equals("地址22.56"));

        // The button is found by its label anywhere in the window's views.
        button(activity.getWindow().getDecorView(), "街景").performClick();
        assertEquals(PanoramaActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        button(activity.getWindow().getDecorView(), "历史足迹").performClick();
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(B, history.getStringExtra("phoneNumber"));
        // Its loading shows on its own window, not on the location screen below it.
        HistoryActivity historyScreen = Robolectric.buildActivity(HistoryActivity.class, history).setup().get();
        // The dialog's context wraps the history activity, so its base context is compared by
        // identity with the new screen.
        assertSame(historyScreen, ((ContextWrapper) AppHost.latestDialog().getContext()).getBaseContext());
        // Loading must also end, not only the dialog be attached to the right screen.
        AppHost.await(() -> !AppHost.latestDialog().isShowing());
    }

    @Test
    public void noPointOrZeroCoordinatesIsNotFound() throws Exception {
        // A logs in before B uploads anything, so the first screen finds no point at all.
        AppHost.loginAs(A, "abc123");
        Robolectric.buildActivity(LocationActivity.class, intent(LocationActivity.class)).setup();
        AppHost.await(() -> "抱歉，没有找到该好友位置！".equals(ShadowToast.getTextOfLatestToast()));

        // Reset so the second wait cannot be satisfied by the first screen's toast.
        ShadowToast.reset();
        AppHost.loginAs(B, "abc123");
        // A point with latitude 0 must be treated the same as no point.
        bWasAt(new double[][]{{0, 114.05}});
        Robolectric.buildActivity(LocationActivity.class, intent(LocationActivity.class)).setup();
        AppHost.await(() -> "抱歉，没有找到该好友位置！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void todaysTrackIsDrawnAndEmptyDaysSaySo() throws Exception {
        bWasAt(new double[][]{{22.540, 114.050}, {22.545, 114.060}, {22.560, 114.070}});
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class, intent(HistoryActivity.class)).setup().get();
        // A three-point track is expected to give three overlays. The first one carries a "points"
        // list holding all three positions.
        AppHost.await(() -> overlays(activity).size() == 3);
        List<?> points = ReflectionHelpers.getField(overlays(activity).get(0), "points");
        assertEquals(3, points.size());
        BaiduMap map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
        // The ends are about 3 km apart: the first scale under that is 2000 m, index 10, zoom 13.
        assertEquals(13f, ((com.baidu.mapapi.map.MapStatus) ReflectionHelpers.getField(map, "mapStatus")).zoom, 0);

        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        AppHost.await(() -> "没有找到昨天历史轨迹记录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, overlays(activity).size());
    }

    @Test
    public void hiddenTrackEndsLoadingWithNoTrack() throws Exception {
        // Runs as B, since setUp left B logged in. With sharing off, A's history for B is expected
        // to end its loading with the no-track toast.
        AppHost.api().setShareMyLocation(new com.elnorex.phonelocation.net.net.common.dto.SetSharingLocationDto(false));
        bWasAt(new double[][]{{22.540, 114.050}});
        Robolectric.buildActivity(HistoryActivity.class, intent(HistoryActivity.class)).setup();
        AppHost.await(() -> "没有找到今天历史轨迹记录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
