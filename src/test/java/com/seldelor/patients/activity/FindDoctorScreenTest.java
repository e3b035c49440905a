/*
 * Tests the doctor search screen. search types a keyword and fires the keyboard's search action.
 * scan answers the scanner activity with given text. opens checks that the next started activity
 * is the profile for an id. One test checks the matched rows, the colour span that marks the
 * keyword and the no-data view. The other feeds scanned doctor links and plain text to the screen.
 */
package com.seldelor.patients.activity;

import static com.seldelor.patients.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melraro.base.application.ServiceConstants;
import com.seldelor.patients.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FindDoctorScreenTest {

    private static void search(FindDoctorScreen a, String keyword) {
        EditText e = a.findViewById(R.id.finddoctor_search);
        e.setText(keyword);
        // The search runs from the editor action, so setting the text alone does not start it.
        e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void opens(Activity a, String doctorId) {
        Intent i = next(a);
        assertEquals(DoctorInfoScreen.class.getName(), i.getComponent().getClassName());
        assertEquals(doctorId, i.getStringExtra("doctorId"));
    }

    /** A search shows the matches with the keyword marked, a row opens its doctor; no match shows no-data. */
    @Test
    public void search() throws Exception {
        signIn(PATIENT);
        FindDoctorScreen a = Robolectric.buildActivity(FindDoctorScreen.class).setup().get();
        ListView list = a.findViewById(R.id.finddoctor_listview);
        View nodata = a.findViewById(R.id.finddoctor_nodata);
        search(a, "李");
        // 5 adapter entries are 3 doctor rows plus two added views, which is why rows are read at
        // child positions 1 to 3.
        await(() -> list.getAdapter().getCount() == 5);
        layout(list);
        StringBuilder b = new StringBuilder();
        for (int p = 1; p <= 3; p++) {
            View row = list.getChildAt(p);
            Spanned name = (Spanned) ((TextView) row.findViewById(R.id.doctor_name)).getText();
            // Only the first colour span is read. For a one-letter keyword at the start of each
            // name it covers 0 to 1, as the expected string shows.
            ForegroundColorSpan s = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
            // Each part is the name, span start, span end, colour in hex (alpha first, eight
            // digits) and hospital. The third row has an empty hospital.
            b.append(name).append(name.getSpanStart(s)).append(name.getSpanEnd(s))
                    .append(Integer.toHexString(s.getForegroundColor()))
                    .append(((TextView) row.findViewById(R.id.doctor_hospital)).getText()).append('|');
        }
        assertEquals("李明01fff37800北京协和医院|李红01fff37800北京协和医院|李娜01fff37800|", b.toString());
        assertEquals(View.GONE, nodata.getVisibility());
        // Child 2 is the second doctor row, whose id is expected to be 3003.
        list.performItemClick(list.getChildAt(2), 2, 0);
        opens(a, "3003");
        // Issue 21 (12): the keyword goes whole, so "李&明" matches no name.
        search(a, "李&明");
        await(() -> nodata.getVisibility() == View.VISIBLE);
        // After the search with no match, only the two added views remain in the adapter.
        assertEquals(2, list.getAdapter().getCount());
    }

    private static void scan(FindDoctorScreen a, String content) {
        a.findViewById(R.id.top_scan).performClick();
        // SCAN_RESULT is the extra the screen reads from the scanner's result, and receiveResult
        // hands it over at once.
        shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", content));
    }

    /** A scanned doctor link opens DoctorInfoScreen for that doctor. */
    @Test
    public void scanDoctorLink() throws Exception {
        startServer();
        FindDoctorScreen a = Robolectric.buildActivity(FindDoctorScreen.class).setup().get();
        scan(a, ServiceConstants.BASEURL + "/wap/doctor/3005");
        opens(a, "3005");
        // Issue 21 (2): a link that ends at the marker holds an empty id.
        scan(a, ServiceConstants.BASEURL + "/wap/doctor/");
        opens(a, "");
        // Issue 21 (13): text that no app opens is told, after the user confirms it.
        scan(a, "hello");
        // checkActivities(true) makes startActivity throw when no activity matches the intent, so
        // the screen's handling of text no app opens can be observed.
        shadowOf(a.getApplication()).checkActivities(true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the posted work so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未找到可以打开它的程序", ShadowToast.getTextOfLatestToast());
    }
}
