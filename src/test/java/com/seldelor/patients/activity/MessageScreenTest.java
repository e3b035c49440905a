/*
 * Tests the message tab and the message store behind it. save builds a SocketContent for a user
 * and peer, takes the peer's display name from the peer id, and stores it through
 * MessageManager.saveMessage. messageTab opens MessageScreen under a BottomMenuScreen parent and
 * checks the fixed entries, the list, the search filter, the unread badge and what each row opens.
 * storeRules calls the MessageManager and MessageComparator functions directly.
 */
package com.seldelor.patients.activity;

import static com.melraro.base.database.MessageManager.*;
import static com.seldelor.patients.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.*;

import com.melraro.base.activity.*;
import com.melraro.base.application.ApplicationConstants;
import com.melraro.base.model.socket.SocketContent;
import com.melraro.base.utils.MessageComparator;
import com.seldelor.patients.R;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MessageScreenTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** Issue 9: the message tab makes its entries once, lists, searches, counts unread, opens each. */
	@Test
	public void messageTab() throws Exception {
		signIn(PATIENT);
		save("2001", "3001", "在吗", "1", false, null);
		save("2001", "3001", "你好", "2", false, null);
		Activity menu = buildActivity(BottomMenuScreen.class).setup().get();
		var c = open(menu);
		MessageScreen m = c.get();
		c.pause().resume();
		// A pause and resume plus a second MessageScreen on the same parent must not add the fixed
		// entries again. The table then holds 2 messages plus 5 entries.
		open(menu);
		SQLiteDatabase db = ctx.openOrCreateDatabase("messages.db", 0, null);
		assertEquals(7, DatabaseUtils.queryNumEntries(db, "message"));
		db.close();
		// The badge counts the two unread messages from the one peer.
		assertEquals("2", text(menu, R.id.menu_message_count));
		ListView lv = m.findViewById(R.id.message_listview);
		// Only the first HH:MM time is stripped, since it depends on the clock. The peer row then
		// shows its unread count, its name and its newest text.
		assertTrue(shownText(layout(lv)).replaceFirst("\\d\\d:\\d\\d\n", "").endsWith("客服\n有问题请找客服\n2\n王医生\n你好\n"
				+ "邀请码\n输入医生的邀请码\n健康资讯\n每天为您推送健康资讯\n找医生\n搜索医生，添加您的私人医生\n找体检机构\n查找身边的体检机构\n"));
		EditText search = m.findViewById(R.id.message_search);
		search.setText("医生");
		// Only rows containing the keyword remain, so the tail keeps the peer row and one fixed
		// entry.
		assertTrue(shownText(layout(lv)).endsWith("下拉刷新\n2\n王医生\n你好\n找医生\n搜索医生，添加您的私人医生\n"));
		search.setText("");
		save("2001", "3002", "您好", "3", true, null);
		c.pause().resume();
		// A read message from a second peer adds a row: 6 rows before the resume, 7 after.
		assertEquals(7, m.messageAdapter.getCount());
		Class<?>[] k = { FindDoctorScreen.class, SystemNewsScreen.class, InvitationScreen.class,
				SearchOrganizeScreen.class, ChatScreen.class };
		// Child positions include the list's leading view, so child p[n] must start k[n]. The
		// last, position 3, is the chat with the first peer.
		int[] p = { 6, 5, 4, 7, 3 };
		Intent i = null;
		for (int n = 0; n < 5; n++) {
			layout(lv).performItemClick(lv.getChildAt(p[n]), p[n], 0);
			i = next(m);
			assertEquals(k[n].getName(), i.getComponent().getClassName());
		}
		// i is the intent of the last click, the chat, which carries the peer's id and name.
		assertEquals("3001", i.getStringExtra("userid"));
		assertEquals("王医生", i.getStringExtra("username"));
		var u = ApplicationConstants.getUserInfo();
		u.setUserId("10001");
		ApplicationConstants.setUserInfo(u);
		// Changing the stored user id and opening the tab again creates entries for that user:
		// system_news exists for it and system_customer does not.
		open(menu);
		assertTrue(isExistCustomRecord(ctx, "10001", "system_news"));
		assertFalse(isExistCustomRecord(ctx, "10001", "system_customer"));
	}

	/** MessageManager, MessageComparator: an entry a type per user, newest per peer, unread per peer, sort set first. */
	@Test
	public void storeRules() {
		// A non-null m_type makes this an entry row. The other saves have a null type and are
		// messages from a peer.
		save("2001", "10004", "s", null, true, "system_search_doctor");
		save("2001", "3001", "a", "2", false, null);
		save("2001", "3001", "b", "3", true, null);
		save("2001", "3002", "c", "1", false, null);
		save("2002", "3001", "d", "4", false, null);
		assertTrue(isExistCustomRecord(ctx, "2001", "system_search_doctor"));
		assertFalse(isExistCustomRecord(ctx, "2002", "system_search_doctor"));
		assertFalse(isExistCustomRecord(ctx, "2001", "system_news"));
		// Only unread messages count, per user and peer. User 2001 has one unread and one read
		// from 3001, and user 2002's message is not counted.
		assertEquals(1, countUnRead(ctx, "2001", "3001"));
		assertEquals(1, countUnRead(ctx, "2001", "3002"));
		List<SocketContent> l = listMessage(ctx, "2001");
		// listMessage keeps the newest message per peer for the user, here in the order b, c, s. b
		// replaces a for peer 3001 by its later time.
		assertEquals("bcs", contents(l));
		// Peers in the comparator's set sort first. With an empty set, the earlier order returns.
		l.sort(new MessageComparator(Set.of("3002")));
		assertEquals("cbs", contents(l));
		l.sort(new MessageComparator(Set.of()));
		assertEquals("bcs", contents(l));
		assertEquals("d", contents(listMessage(ctx, "2002")));
	}

	private ActivityController<MessageScreen> open(Activity menu) {
		ActivityController<MessageScreen> c = buildActivity(MessageScreen.class);
		shadowOf(c.get()).setParent(menu);
		return c.setup();
	}

	private void save(String user, String from, String text, String time, boolean read, String type) {
		SocketContent s = new SocketContent();
		s.setUser_id(user);
		s.setFrom_uid(from);
		s.setContent(text);
		s.setFrom_user_realname(from.equals("3001") ? "王医生" : "李医生");
		s.setCreated_time(time);
		s.setIs_read(read);
		s.setM_type(type);
		saveMessage(ctx, s);
	}

	private static String contents(List<SocketContent> l) {
		// Concatenates the contents in list order, so the string records the order.
		return l.stream().map(SocketContent::getContent).reduce("", String::concat);
	}
}
