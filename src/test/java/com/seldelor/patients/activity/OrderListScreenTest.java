/*
 * Tests the patient's order list. rows clicks every order row, checks that it opens
 * OrderDetailScreen, and records the status label with the intent's extras, one order per line.
 * settle waits for pending requests and for both pages to be listed. The test loads page one,
 * pulls up offline and then online, and compares all rows before and after a pause and resume.
 */
package com.seldelor.patients.activity;

import static com.seldelor.patients.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melraro.base.activity.OrderDetailScreen;
import com.melraro.base.widgets.CustomerListView;
import com.seldelor.patients.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OrderListScreenTest {

    private static void settle(ListView list) {
        // execute() uses the serial executor, so this empty task finishes only after the tasks
        // queued before it.
        AsyncTask<Void, Void, Void> m = new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... v) {
                return null;
            }
        }.execute();
        await(() -> m.getStatus() == AsyncTask.Status.FINISHED);
        // At least 9 entries means 7 orders plus the views before and after them. layout also
        // creates the children that rows reads.
        await(() -> layout(list).getAdapter().getCount() >= 9);
    }

    private static String rows(OrderListScreen a, ListView list) {
        StringBuilder b = new StringBuilder();
        // Positions 1 to count-2 skip the first and last views, and the item id passed is p-1.
        for (int p = 1; p < list.getAdapter().getCount() - 1; p++) {
            View row = list.getChildAt(p);
            list.performItemClick(row, p, p - 1);
            Intent i = next(a);
            assertEquals(OrderDetailScreen.class.getName(), i.getComponent().getClassName());
            b.append(((TextView) row.findViewById(R.id.order_status)).getText());
            for (String k : new String[] {"orderId", "status", "num", "period", "name", "amount"}) {
                b.append('|').append(i.getStringExtra(k));
            }
            b.append('\n');
        }
        return b.toString();
    }

    /** The patient's orders, both pages, with labels and periods; rows open their detail; back keeps them. */
    @Test
    public void orders() throws Exception {
        signIn(PATIENT);
        ActivityController<OrderListScreen> c = Robolectric.buildActivity(OrderListScreen.class).setup();
        ListView list = c.get().findViewById(R.id.order_listview);
        // Each line holds the status label, then orderId, status, num, period, name and amount.
        // Unpaid and cancelled orders carry an empty period.
        String all = "等待医生确认|5007|2|3个月|2024-06-03 至 2024-09-03|吴刚 上海瑞金医院|75.00\n"
                + "待支付|5006|0|1个月||陈静 北京大学第一医院|20.00\n"
                + "已取消|5005|4|1个月||黄磊 上海瑞金医院|100.00\n"
                + "医生已拒绝|5004|3|1个月|2024-04-15 至 2024-05-15|杨光 北京大学第一医院|40.00\n"
                + "等待医生确认|5003|2|1个月|2024-04-02 至 2024-05-02|刘洋 北京大学第一医院|80.00\n"
                + "已完成|5002|5|3个月|2024-03-10 至 2024-06-10|王芳 北京协和医院|150.00\n"
                + "医生已接受|5001|1|1个月|2024-03-01 至 2024-03-31|李明 北京协和医院|30.00\n";
        // Issue 21 (10): a pull-up with no network skips no page.
        await(() -> list.getAdapter().getCount() == 7);
        pullUpOfflineThenOnline((CustomerListView) list);
        settle(list);
        assertEquals(all, rows(c.get(), list));
        // After a pause and resume, the list must hold the same 7 orders without repeating or
        // dropping any.
        c.pause().resume();
        settle(list);
        assertEquals(all, rows(c.get(), list));
    }
}
