/*
 * Tests the number lookup screen and the PhoneNumberQuery lookup behind it. They run against the
 * stub server and a local "phone.db" database. The screen tests open AddressActivity with a number
 * in the "extra_bean" extra. They then drive the main looper until the result view or a toast
 * shows, because the lookup finishes in background work. The last test calls PhoneNumberQuery
 * directly: known prefixes must give a carrier type and city, and other numbers must give a bean
 * whose fields are null.
 */
package com.elnorex.phonelocation;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.elnorex.phonelocation.activity.AddressActivity;
import com.elnorex.phonelocation.bean.NumberAddressBean;
import com.elnorex.phonelocation.help.PhoneNumberQuery;
import com.elnorex.phonelocation.util.DatabaseUtils;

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
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AddressActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before the database setup and before any screen is built, because it sets the API
        // address, the proxies and the /data/data link that the app reads.
        AppHost.start();
        DatabaseUtils.initDatabase(RuntimeEnvironment.getApplication(), "phone.db");
    }

    private static AddressActivity open(String number) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressActivity.class).putExtra("extra_bean", number);
        // setup() takes the activity through create, start and resume, so the lookup has begun
        // when it returns. Its result still has to be awaited.
        return Robolectric.buildActivity(AddressActivity.class, intent).setup().get();
    }

    private static String text(AddressActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void numberShowsCarrierRegionAndMarker() throws Exception {
        AddressActivity activity = open("13812345678");
        // The result container becomes visible only once the lookup has answered, so the test
        // waits on it instead of asserting at once.
        AppHost.await(() -> activity.findViewById(R.id.cvContainer).getVisibility() == View.VISIBLE);
        assertEquals("13812345678", text(activity, R.id.tvPhone));
        assertEquals("北京 北京", text(activity, R.id.tvAddressText));
        assertEquals("010", text(activity, R.id.tvAreaText));
        assertEquals("中国移动", text(activity, R.id.tvSIMTypeText));
        // The map keeps its overlays in a private field named "overlays", read here by reflection.
        // One entry means one marker was placed for the number.
        List<?> overlays = ReflectionHelpers.getField(((MapView) activity.findViewById(R.id.bmapView)).getMap(), "overlays");
        assertEquals(1, overlays.size());
    }

    @Test
    public void unknownNumberToastsNotFound() throws Exception {
        AddressActivity activity = open("13612345678");
        // A miss is reported only by a toast, so the wait polls the latest toast text. The
        // container must then still be hidden.
        AppHost.await(() -> "无法找到该号码归属地！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.cvContainer).getVisibility());
    }

    @Test
    public void carrierTypesAndNonMobileNumbers() {
        String[][] cases = {
                {"13812345678", "移动", "北京"}, {"13012345678", "联通", "广州"}, {"13312345678", "电信", "深圳"},
                {"17001234567", "电信虚拟运营商", "杭州"}, {"17101234567", "联通虚拟运营商", "北京"}, {"17051234567", "移动虚拟运营商", "上海"},
        };
        for (String[] c : cases) {
            NumberAddressBean bean = PhoneNumberQuery.queryNumberAddress(c[0], "com.elnorex.phonelocation");
            assertEquals(c[0], c[1], bean.getType());
            assertEquals(c[0], c[2], bean.getCity());
        }
        // A short number, an 11-digit number without a mobile prefix and a landline-style number
        // each still return a bean, but with null type and city.
        for (String number : new String[]{"110", "12345678901", "0101234567"}) {
            NumberAddressBean bean = PhoneNumberQuery.queryNumberAddress(number, "com.elnorex.phonelocation");
            assertNull(number, bean.getType());
            assertNull(number, bean.getCity());
        }
    }
}
