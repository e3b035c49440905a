/*
 * Stores chat messages in one SQLite table and answers three queries: whether a user has a message
 * of a type, the newest message per conversation, and a peer's unread count. Every public method
 * goes through getDatabase, which opens the shared helper lazily, and every query filters by
 * user_id, so each returns only the given user's rows.
 */
package com.melraro.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melraro.base.model.socket.SocketContent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the chat messages of every signed-in user in SQLite, one row per message, owned by the
 * user_id column. created_time is the "yyyy-MM-dd HH:mm:ss" text, is_read 0/1.
 */
public class MessageManager {

	private static final String DB_NAME = "messages.db";

	private static final String TABLE = "message";

	/**
	 * Order matters: listMessage reads the cursor by index 0 to 13 in this order, and onCreate
	 * creates the columns in it.
	 */
	private static final String[] COLUMNS = { "id", "user_id", "to_uid", "from_uid", "extra",
			"message_id", "content", "from_user_realname", "from_user_head", "m_type", "type",
			"created_ip", "created_time", "is_read" };

	private static SQLiteOpenHelper helper;

	private static Context helperContext;

	private static synchronized SQLiteDatabase getDatabase(Context context) {
		Context app = context.getApplicationContext();
		// One helper per process; a new application (as in each test) gets its own.
		if (helper == null || helperContext != app) {
			helperContext = app;
			// Version 1 with an empty onUpgrade, so changing COLUMNS does not alter a table that
			// already exists.
			helper = new SQLiteOpenHelper(app, DB_NAME, null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE
							+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
					for (String column : COLUMNS) {
						// Every column is TEXT except is_read; the added _id, not the message's
						// own id, is the row key and the tiebreak in listMessage.
						sql.append(", ").append(column)
								.append("is_read".equals(column) ? " INTEGER NOT NULL DEFAULT 0" : " TEXT");
					}
					db.execSQL(sql.append(")").toString());
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		return helper.getWritableDatabase();
	}

	private static String arg(String value) {
		// Android rejects null bind arguments, so null becomes an empty string; a null user id
		// therefore matches rows whose user_id is "" and never rows where it is NULL.
		return value == null ? "" : value;
	}

	/** Whether the user already has a message of that type. */
	public static boolean isExistCustomRecord(Context context, String userId, String mType) {
		return DatabaseUtils.queryNumEntries(getDatabase(context), TABLE,
				"user_id = ? AND m_type = ?", new String[] { arg(userId), arg(mType) }) > 0;
	}

	public static void saveMessage(Context context, SocketContent message) {
		ContentValues values = new ContentValues();
		values.put("id", message.getId());
		values.put("user_id", message.getUser_id());
		values.put("to_uid", message.getTo_uid());
		values.put("from_uid", message.getFrom_uid());
		values.put("extra", message.getExtra());
		values.put("message_id", message.getMessage_id());
		values.put("content", message.getContent());
		values.put("from_user_realname", message.getFrom_user_realname());
		values.put("from_user_head", message.getFrom_user_head());
		values.put("m_type", message.getM_type());
		values.put("type", message.getType());
		values.put("created_ip", message.getCreated_ip());
		values.put("created_time", message.getCreated_time());
		values.put("is_read", message.isIs_read() ? 1 : 0);
		// Each call inserts a new row; the same message saved twice is stored twice.
		getDatabase(context).insert(TABLE, null, values);
	}

	/**
	 * The newest message of each peer of the user (the peer is from_uid when set, else to_uid),
	 * newest by created_time, then by row id; rows without a time count as oldest.
	 */
	public static List<SocketContent> listMessage(Context context, String userId) {
		Map<String, SocketContent> newest = new LinkedHashMap<String, SocketContent>();
		Cursor cursor = getDatabase(context).query(TABLE, COLUMNS, "user_id = ?",
				new String[] { arg(userId) }, null, null,
				"COALESCE(created_time, '') DESC, _id DESC");
		try {
			while (cursor.moveToNext()) {
				SocketContent message = new SocketContent();
				message.setId(cursor.getString(0));
				message.setUser_id(cursor.getString(1));
				message.setTo_uid(cursor.getString(2));
				message.setFrom_uid(cursor.getString(3));
				message.setExtra(cursor.getString(4));
				message.setMessage_id(cursor.getString(5));
				message.setContent(cursor.getString(6));
				message.setFrom_user_realname(cursor.getString(7));
				message.setFrom_user_head(cursor.getString(8));
				message.setM_type(cursor.getString(9));
				message.setType(cursor.getString(10));
				message.setCreated_ip(cursor.getString(11));
				message.setCreated_time(cursor.getString(12));
				message.setIs_read(cursor.getInt(13) != 0);
				String peer = arg(message.getPeer_uid());
				// Rows arrive newest first, so the first row per peer is its newest and later ones
				// are skipped, and the LinkedHashMap keeps that order; e.g. rows A at 10:00, B at
				// 09:00, A at 08:00 give [A at 10:00, B at 09:00]. A null peer groups with the
				// empty one.
				if (!newest.containsKey(peer)) {
					newest.put(peer, message);
				}
			}
		} finally {
			cursor.close();
		}
		return new ArrayList<SocketContent>(newest.values());
	}

	/** Unread messages that the peer sent to the user. */
	public static int countUnRead(Context context, String userId, String peerId) {
		// Only messages from the peer count, not the user's own messages to it; the long count is
		// cast to int.
		return (int) DatabaseUtils.queryNumEntries(getDatabase(context), TABLE,
				"user_id = ? AND from_uid = ? AND is_read = 0",
				new String[] { arg(userId), arg(peerId) });
	}
}
