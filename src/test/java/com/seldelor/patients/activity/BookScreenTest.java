/*
 * Drives the booking tab against the test server. open signs in, sets up the tab parent and starts
 * BookScreen from the intent of the parent's "book" tab spec. drain waits for queued requests, and
 * each count is taken after it. The row helpers read the adapter around one leading view and one
 * trailing footer, so counts and indexes are shifted by one. The tests page the list, check prices
 * and the intent a row starts, and apply the hospital and office filters that reload it.
 */
package com.seldelor.patients.activity;

import static com.seldelor.patients.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;

import com.melraro.base.widgets.CustomerListView;
import com.seldelor.patients.R;

import java.util.concurrent.atomic.AtomicBoolean;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BookScreenTest {
    private BookScreen book;
    private ListView list;

    /** Signs in and opens BookScreen in its tab parent, its first page loaded. */
    static BookScreen open() throws Exception {
        signIn(PATIENT);
        // The tab host is set up first so that the "book" spec exists, and BookScreen is built
        // from that spec's content intent.
        BottomMenuScreen menu = Robolectric.buildActivity(BottomMenuScreen.class).setup().get();
        ActivityController<BookScreen> c = Robolectric.buildActivity(BookScreen.class,
                shadowOf(shadowOf(menu.getTabHost()).getSpecByTag("book")).getContentAsIntent());
        // The parent is set before setup() so that it is already in place when the lifecycle
        // callbacks run.
        shadowOf(c.get()).setParent(menu);
        return c.setup().get();
    }

    private void start() throws Exception {
        book = open();
        list = book.findViewById(R.id.book_listview);
        drain();
    }

    /** Waits until every queued request has answered on the main looper. */
    static void drain() {
        AtomicBoolean done = new AtomicBoolean();
        // AsyncTask's serial executor runs one task after another, so this marker runs only after
        // every task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        await(done::get);
        // Idling the main looper then delivers the results those tasks posted, before any view is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int rows() {
        // The adapter holds one view before the doctors and one after them, so 5 doctors give a
        // count of 7.
        return list.getCount() - 2;
    }

    private String row(int i) {
        // Shifted by one to skip the leading view, so row(0) is adapter position 1.
        return shownText(list.getAdapter().getView(i + 1, null, list));
    }

    private boolean footer() {
        // row(rows()) maps to the last adapter position, the footer. It shows text while more
        // pages remain and is empty after the last one.
        return !row(rows()).isEmpty();
    }

    /** Doctors page by page with their prices; a row opens the doctor with the shown price. */
    @Test
    public void pagesAndPrices() throws Exception {
        start();
        assertEquals(5, rows());
        assertTrue(row(0).contains("20元/15分钟\n图文：\n30元/月"));
        assertTrue(row(1).contains("暂未定价\n图文：\n50元/月"));
        assertTrue(row(2).contains("暂未定价\n图文：\n暂未定价"));
        assertTrue(footer());
        // Issue 21 (10): a pull-up with no network skips no page.
        pullUpOfflineThenOnline((CustomerListView) list);
        drain();
        assertEquals(10, rows());
        assertTrue(footer());
        // Laying the list out reaches its end, which loads the next page: 10 rows become 12 and
        // the footer empties, so the last page held 2.
        layout(list);
        drain();
        assertEquals(12, rows());
        assertFalse(footer());
        // Adapter position 1 is row 0, the first doctor, so the intent carries that doctor's id
        // and the first price in its text.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent doctor = next(book);
        assertEquals(DoctorInfoScreen.class.getName(), doctor.getComponent().getClassName());
        assertEquals("3001", doctor.getStringExtra("doctorId"));
        assertEquals("20元/15分钟", doctor.getStringExtra("doctorPrice"));
    }

    /** Hospital and office filters reload the list; offices need a hospital. */
    @Test
    public void filters() throws Exception {
        start();
        // With no hospital chosen, the office button shows a message dialog instead of a picker.
        book.findViewById(R.id.book_office).performClick();
        assertEquals(book.getText(R.string.msg_selete_office),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        hospital("2", "北京大学第一医院");
        drain();
        // After the hospital result, the list holds that hospital's 4 doctors on one page, so the
        // footer is empty.
        book.findViewById(R.id.book_office).performClick();
        drain();
        assertEquals(4, rows());
        assertTrue(row(0).contains("刘洋") && row(3).contains("赵敏\n主治医师 (妇产科-产科)\n北京大学第一医院"));
        assertFalse(footer());
        ((WheelView) book.findViewById(R.id.wheel_1)).setCurrentItem(1);
        // Turning the first wheel refills the second wheel with the entries under item 1, which
        // this text check shows.
        assertTrue(shownText(book.findViewById(R.id.wheel_2)).contains("妇科"));
        ((WheelView) book.findViewById(R.id.wheel_2)).setCurrentItem(1);
        book.findViewById(R.id.wheel_yes).performClick();
        // Confirming removes the picker views from the layout. The office text then joins both
        // wheel choices with a hyphen, and the list narrows to 1 doctor.
        assertNull(book.findViewById(R.id.wheel_yes));
        drain();
        assertEquals("妇产科-产科", text(book, R.id.book_office));
        assertEquals(1, rows());
        assertTrue(row(0).contains("赵敏"));
        hospital("1", "北京协和医院");
        drain();
        // Choosing another hospital clears the office text and lists that hospital's doctors
        // without an office filter.
        assertEquals("", text(book, R.id.book_office));
        assertEquals(4, rows());
        // Issue 21 (7): a hospital with no offices offers none of the last hospital's.
        hospital("4", "广州社区医院");
        drain();
        book.findViewById(R.id.book_office).performClick();
        drain();
        assertNull(book.findViewById(R.id.wheel_1));
    }

    /**
     * Clicks the hospital button and answers the activity it started with a code and a title.
     * receiveResult delivers the result at once, so callers still drain to wait for the reload.
     */
    private void hospital(String code, String title) {
        book.findViewById(R.id.book_hospital).performClick();
        shadowOf(book).receiveResult(next(book), Activity.RESULT_OK,
                new Intent().putExtra("hospitalCode", code).putExtra("hospital", title));
    }
}
