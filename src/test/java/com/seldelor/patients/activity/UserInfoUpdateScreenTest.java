/*
 * Tests the profile edit screen against the test server. open signs in and keeps the token. stored
 * reads the profile back by logging in again. restore writes the original profile after each test
 * so that every test starts from the same stored values. The tests pick a birthday, cancel a
 * gender choice, edit the nickname and the name through focus changes, and pick a city, checking
 * the screen, the cached user info and the server.
 */
package com.seldelor.patients.activity;

import static com.seldelor.patients.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.TextView;

import com.melraro.base.application.ApplicationConstants;
import com.melraro.base.application.ServiceConstants;
import com.seldelor.patients.R;

import kankan.wheel.widget.WheelView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserInfoUpdateScreenTest {
    /**
     * Set by open and used by restore, which runs after each test.
     */
    private String token;

    private Activity open() throws Exception {
        token = signIn(PATIENT);
        return Robolectric.buildActivity(UserInfoUpdateScreen.class).setup().get();
    }

    private JSONObject stored() throws Exception {
        // Logging in again returns the stored userinfo, so values are read from the server and not
        // from the app's cached user.
        return call(ServiceConstants.POST_LOGIN, "account=" + PATIENT + "&password=123456", null).getJSONObject("userinfo");
    }

    @After
    public void restore() throws Exception {
        // The nickname goes through encode before joining the form body, while the other values
        // are plain.
        call(ServiceConstants.POST_UPDATE_USER_INFO, "gender=1&birthday=1985-03-12&province=110000&city=110100&nickname=" + encode("小张"), token);
    }

    /** Issue 11: a picked birthday saves the stored gender with it. */
    @Test
    public void birthdayKeepsGender() throws Exception {
        Activity a = open();
        a.findViewById(R.id.patients_info_birthday).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 0 is January and is saved as -01-.
        d.updateDate(2000, 0, 2);
        d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The save is asynchronous, so the cached user info changes only once the server has
        // answered.
        await(() -> "2000-01-02".equals(ApplicationConstants.getUserInfo().getBirthday()));
        JSONObject u = stored();
        assertEquals("2000-01-02", u.getString("birthday"));
        // Gender keeps its stored value 1 and is not reset by the birthday save.
        assertEquals("1", u.getString("gender"));
    }

    /** Issue 16: a gender turned on the wheel and cancelled is not saved with the next change. */
    @Test
    public void cancelledGenderNotSaved() throws Exception {
        Activity a = open();
        a.findViewById(R.id.patients_info_gender_value).performClick();
        ((WheelView) a.findViewById(R.id.patientsinfo_wheel_gender)).setCurrentItem(1);
        // wheel_no cancels the picker after the wheel was turned to item 1.
        a.findViewById(R.id.patientsinfo_wheel_no).performClick();
        TextView nick = a.findViewById(R.id.patients_info_nick);
        nick.requestFocus();
        nick.setText("张张");
        // The nickname saves when focus leaves its field, so focus moves to the layout after the
        // text is set.
        a.findViewById(R.id.useinfoupdate_layout).requestFocus();
        await(() -> "张张".equals(ApplicationConstants.getUserInfo().getNickName()));
        // Gender is still 1, both locally and on the server, despite the cancelled wheel turn.
        assertEquals("1", ApplicationConstants.getUserInfo().getGender());
        assertEquals("张张 1", stored().getString("nickname") + " " + stored().getString("gender"));
    }

    /** Stored profile shows; a picked city saves; a one-letter name is refused unsent. */
    @Test
    public void showAddressAndName() throws Exception {
        Activity a = open();
        assertEquals("张伟|小张|男|北京市 北京市|1985-03-12", String.join("|", text(a, R.id.patients_info_name),
                text(a, R.id.patients_info_nick), text(a, R.id.patients_info_gender_value),
                text(a, R.id.patients_info_address), text(a, R.id.patients_info_birthday)));
        TextView name = a.findViewById(R.id.patients_info_name);
        name.requestFocus();
        name.setText("张");
        a.findViewById(R.id.useinfoupdate_layout).requestFocus();
        // A one-character name fails the length check with a toast, and no dialog opens because
        // nothing is sent.
        assertEquals(a.getString(R.string.validate_name_length), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        name.setText("张伟");
        a.findViewById(R.id.patients_info_address).performClick();
        Intent pick = next(a);
        // receiveResult answers the address picker's intent directly with province and city codes
        // and titles.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("province", "广东省")
                .putExtra("provinceCode", "440000").putExtra("city", "广州市").putExtra("cityCode", "440100"));
        assertEquals("广东省 广州市", text(a, R.id.patients_info_address));
        // The address text updates at once, but the cached city code changes only after the server
        // answers.
        await(() -> "440100".equals(ApplicationConstants.getUserInfo().getLocation().getCity().getCode()));
        JSONObject loc = stored().getJSONObject("location");
        assertEquals("440000 广州市", loc.getJSONObject("province").getString("code") + " "
                + loc.getJSONObject("city").getString("title"));
    }
}
