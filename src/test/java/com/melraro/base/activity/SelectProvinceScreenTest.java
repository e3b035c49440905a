/*
 * A Robolectric test for SelectProvinceScreen. pick opens the screen with a type extra, clicks a
 * chain of list titles and returns the shadow, so the result intent can be read.
 */
package com.melraro.base.activity;

import static com.seldelor.patients.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.melraro.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SelectProvinceScreenTest {

    private static ShadowActivity pick(String type, String... titles) {
        Activity a = Robolectric.buildActivity(SelectProvinceScreen.class,
                new Intent().putExtra("type", type)).setup().get();
        ListView l = a.findViewById(R.id.select_list);
        for (String t : titles) {
            // A one-slot array lets the lambda record the matching position; when several rows
            // match, the last match wins.
            int[] at = {-1};
            // Polls, idling the main looper, until some row equals the title, so rows filled in
            // later are still found.
            await(() -> {
                for (int i = 0; i < l.getCount(); i++) {
                    at[0] = t.equals(l.getItemAtPosition(i)) ? i : at[0];
                }
                return at[0] >= 0;
            });
            l.performItemClick(null, at[0], at[0]);
        }
        // After the last title, the screen must have finished with RESULT_OK.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a);
    }

    /** A hospital pick and a city pick return the extras that BookScreen and UserInfoUpdateScreen read. */
    @Test
    public void hospitalAndCity() throws Exception {
        signIn(PATIENT);
        Intent h = pick("PROVINCE", "北京市", "北京大学第一医院").getResultIntent();
        assertEquals("2", h.getStringExtra("hospitalCode"));
        assertEquals("北京大学第一医院", h.getStringExtra("hospital"));
        // A city pick takes two steps, province and then city, and returns both names with their
        // codes.
        Intent c = pick("CITY", "广东省", "深圳市").getResultIntent();
        assertEquals("广东省|440000|深圳市|440300", c.getStringExtra("province") + "|"
                + c.getStringExtra("provinceCode") + "|" + c.getStringExtra("city") + "|" + c.getStringExtra("cityCode"));
    }
}
