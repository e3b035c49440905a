/*
 * Covers the app start and the tab parent's filter reset. login fills the two login fields and
 * presses submit. The first test starts BottomMenuScreen with no token and follows it to
 * LoginScreen. It then tries empty and wrong credentials, signs in, and rebuilds the tab parent
 * from the intent LoginScreen started. The second test reuses BookScreenTest's open and drain to
 * check that the parent's menu_all button clears the hospital and office filters.
 */
package com.seldelor.patients.activity;

import static com.seldelor.patients.TestSupport.*;
import static com.seldelor.patients.activity.BookScreenTest.drain;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.melraro.base.activity.LoginScreen;
import com.melraro.base.application.ApplicationConstants;
import com.melraro.base.application.ServiceConstants;
import com.seldelor.patients.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private static void login(Activity a, String account, String password) {
        ((EditText) a.findViewById(R.id.login_account)).setText(account);
        ((EditText) a.findViewById(R.id.login_password)).setText(password);
        a.findViewById(R.id.login_submit).performClick();
    }

    /** Start without a token: sign in, refused and accepted, then the two tabs. */
    @Test
    public void start() throws Exception {
        startServer();
        Activity menu = Robolectric.buildActivity(BottomMenuScreen.class).setup().get();
        // Without a token, the tab parent finishes at once and starts LoginScreen, which is then
        // built from that same intent.
        assertTrue(menu.isFinishing());
        Intent i = next(menu);
        assertEquals(LoginScreen.class.getName(), i.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(LoginScreen.class, i).setup().get();
        login(a, "", "123456");
        assertEquals(a.getString(R.string.login_account_empty), ShadowToast.getTextOfLatestToast());
        login(a, PATIENT, "");
        assertEquals(a.getString(R.string.login_password_empty), ShadowToast.getTextOfLatestToast());
        // Empty fields are refused locally with a toast, and no dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());
        login(a, PATIENT, "654321");
        // Wrong credentials are refused by the server, so the test waits for its toast, and the
        // screen stays open.
        await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        login(a, PATIENT, "123456");
        await(a::isFinishing);
        // ApplicationConstants is given a context through getInstant before its static user info
        // and token are read.
        ApplicationConstants.getInstant(a);
        assertEquals("2001", ApplicationConstants.getUserInfo().getUserId());
        // The call with the stored token must return a response, which shows the token was kept.
        assertNotNull(call(ServiceConstants.GET_IS_SET_PAY_PASSWORD, null, ApplicationConstants.getToken()));
        // The tab parent is rebuilt from the intent LoginScreen started, and this time it stays
        // open with both tabs.
        menu = Robolectric.buildActivity(BottomMenuScreen.class, next(a)).setup().get();
        assertFalse(menu.isFinishing());
        TabHost tabs = ((BottomMenuScreen) menu).getTabHost();
        assertNotNull(shadowOf(tabs).getSpecByTag("book"));
        assertNotNull(shadowOf(tabs).getSpecByTag("message"));
    }

    /** "全部" clears BookScreen's filters and reloads the whole list. */
    @Test
    public void allClearsFilters() throws Exception {
        BookScreen book = BookScreenTest.open();
        ListView list = book.findViewById(R.id.book_listview);
        View all = book.getParent().findViewById(R.id.menu_all);
        drain();
        // The button stays hidden while no filter is set.
        assertEquals(View.GONE, all.getVisibility());
        book.findViewById(R.id.book_hospital).performClick();
        shadowOf(book).receiveResult(next(book), Activity.RESULT_OK,
                new Intent().putExtra("hospitalCode", "1").putExtra("hospital", "北京协和医院"));
        drain();
        // With the hospital filter, the count is 6: 4 doctors plus the view before them and the
        // footer.
        assertEquals(6, list.getCount());
        assertEquals(View.VISIBLE, all.getVisibility());
        all.performClick();
        drain();
        assertEquals("", text(book, R.id.book_hospital) + text(book, R.id.book_office));
        // 7 is 5 doctors plus the two added views. Position 6, the footer, has text because more
        // pages follow.
        assertEquals(7, list.getCount());
        assertFalse(shownText(list.getAdapter().getView(6, null, list)).isEmpty());
        assertEquals(View.GONE, all.getVisibility());
    }
}
