/*
 * Tests the case list screen and CaseJsonService against the test server. The screen loads into a
 * PullToRefreshListView and shows the empty view when nothing is listed. It pages through the
 * pull-up listener, taken by reflection, and rows counts case rows only. caseList goes through
 * paging, opening, adding, refreshing and two deletes. reloadAfterLastDelete checks the empty view
 * once the last case is gone. cacheRule checks the service's cached answer when the server
 * refuses.
 */
package com.seldelor.patients.activity;

import static android.view.View.*;
import static com.seldelor.patients.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.img.download.GlobalFlag;
import com.melraro.base.application.ApplicationConstants;
import com.melraro.base.net.service.CaseJsonService;
import com.melraro.base.ui.activity.*;
import com.seldelor.patients.R;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyCaseActivityTest {

	/** Issue 10: the case list shows, pages, opens, deletes, adds and reloads against the server. */
	@Test
	public void caseList() throws Exception {
		signIn(PATIENT_NO_PAY_PASSWORD);
		var c = buildActivity(MyCaseActivity.class).setup();
		MyCaseActivity a = c.get();
		View empty = a.findViewById(R.id.empty);
		PullToRefreshListView pull = a.findViewById(R.id.pull_listview);
		ListView lv = pull.getRefreshableView();
		// The first load leaves the empty view shown and the list hidden.
		await(() -> empty.getVisibility() == VISIBLE);
		assertEquals(GONE, pull.getVisibility());
		// Signing in again changes the token, so the tap on the empty view loads this patient's
		// cases.
		String token = signIn(PATIENT);
		empty.performClick();
		await(() -> rows(lv) == 5);
		assertEquals(GONE, empty.getVisibility());
		assertTrue(shownText(layout(lv)).endsWith("高血压复查\n慢性胃炎\n感冒发热\n腰椎间盘突出\n过敏性鼻炎\n"));
		// The private mOnRefreshListener2 field is read so that the next page can be requested
		// without a drag gesture.
		OnRefreshListener2<ListView> pullUp = ReflectionHelpers.getField(pull, "mOnRefreshListener2");
		pullUp.onPullUpToRefresh(pull);
		// The second page adds 2 cases, 7 in all.
		await(() -> rows(lv) == 7);
		// Child 2 is the second case row, whose id and name the intent carries.
		layout(lv).performItemClick(lv.getChildAt(2), 2, 2);
		Intent i = next(a);
		assertEquals(CaseDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("case_id"));
		assertEquals("慢性胃炎", i.getStringExtra("casename"));
		a.findViewById(R.id.rightImg).performClick();
		assertEquals(AddCaseActivity.class.getName(), next(a).getComponent().getClassName());
		// Setting the flag before the resume makes the screen reload page 1, back to 5 rows. The
		// second page is then loaded again for the deletes.
		GlobalFlag.needRefreshCaseList = true;
		c.pause().resume();
		await(() -> rows(lv) == 5);
		pullUp.onPullUpToRefresh(pull);
		await(() -> rows(lv) == 7);
		// Issue 21 (4): two deletes confirmed before the first answer each remove their own case.
		for (int p = 6; p <= 7; p++) {
			// Positions 6 and 7 are the last two cases, and both are confirmed before either
			// answer arrives.
			lv.getOnItemLongClickListener().onItemLongClick(lv, null, p, p);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		await(() -> rows(lv) == 5);
		assertTrue(shownText(layout(lv)).endsWith("高血压复查\n慢性胃炎\n感冒发热\n腰椎间盘突出\n过敏性鼻炎\n"));
		// The server's second page is empty, which shows that the two deleted cases were the ones
		// on it.
		assertEquals(0, call("/case/list?page=2", null, token).getJSONArray("list").length());
	}

	/** Issue 15: once the last case is deleted, a tap on the empty view reloads the first page. */
	@Test
	public void reloadAfterLastDelete() throws Exception {
		signIn(PATIENT_ONE_CASE);
		MyCaseActivity a = buildActivity(MyCaseActivity.class).setup().get();
		View empty = a.findViewById(R.id.empty);
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.pull_listview)).getRefreshableView();
		await(() -> rows(lv) == 1);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> empty.getVisibility() == VISIBLE);
		empty.performClick();
		// AsyncTask runs its tasks one at a time: once this one runs, the reload has been answered.
		CountDownLatch answered = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(answered::countDown);
		answered.await();
		// Idling the main looper applies the answer the task posted before the view is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// The one-case user now has no cases, so the reload leaves the empty view shown.
		assertEquals(VISIBLE, empty.getVisibility());
		// Switching to the patient with five cases shows that the empty view still reloads after
		// that.
		signIn(PATIENT);
		empty.performClick();
		await(() -> rows(lv) == 5);
		assertEquals(GONE, empty.getVisibility());
	}

	/** CaseJsonService: a page the server refuses comes from its last good answer only while the cache is on. */
	@Test
	public void cacheRule() throws Exception {
		signIn(PATIENT);
		// The activity is only built, not set up, and serves as the service's context.
		CaseJsonService s = new CaseJsonService(buildActivity(MyCaseActivity.class).get());
		var good = s.getMycaseList(1);
		// A bad token makes the server refuse, so the second answer comes from the cache of the
		// first.
		ApplicationConstants.setToken("bogus");
		var cached = s.getMycaseList(1);
		assertEquals(5, cached.size());
		assertEquals(good.get(4).title, cached.get(4).title);
		s.setNeedShowCache(false);
		// With the cache off, a refused page yields null.
		assertNull(s.getMycaseList(1));
	}

	private static int rows(ListView lv) {
		// Header and footer views are subtracted so that only case rows are counted.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}
}
