/*
 * Holds one chat message as snake_case text fields plus an is_read flag, each with a plain getter
 * and setter that store and return values unchanged. The only derived value is getPeer_uid, which
 * picks the other side of the conversation from from_uid and to_uid. MessageComparator reads that
 * peer id and the created_time text to put peers from its set first and then order by time.
 */
package com.melraro.base.model.socket;

/**
 * One chat message as the socket sends it and MessageManager stores it. created_time is the
 * "yyyy-MM-dd HH:mm:ss" text.
 */
public class SocketContent {

	private String id;
	private String user_id;
	private String to_uid;
	private String from_uid;
	private String extra;
	private String message_id;
	private String content;
	private String from_user_realname;
	private String from_user_head;
	private String m_type;
	private String type;
	private String created_ip;
	private String created_time;
	/**
	 * A primitive boolean, so a new message starts as unread (false) until setIs_read is called.
	 */
	private boolean is_read;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getTo_uid() {
		return to_uid;
	}

	public void setTo_uid(String to_uid) {
		this.to_uid = to_uid;
	}

	public String getFrom_uid() {
		return from_uid;
	}

	public void setFrom_uid(String from_uid) {
		this.from_uid = from_uid;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getMessage_id() {
		return message_id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFrom_user_realname() {
		return from_user_realname;
	}

	public void setFrom_user_realname(String from_user_realname) {
		this.from_user_realname = from_user_realname;
	}

	public String getFrom_user_head() {
		return from_user_head;
	}

	public void setFrom_user_head(String from_user_head) {
		this.from_user_head = from_user_head;
	}

	public String getM_type() {
		return m_type;
	}

	public void setM_type(String m_type) {
		this.m_type = m_type;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCreated_ip() {
		return created_ip;
	}

	public void setCreated_ip(String created_ip) {
		this.created_ip = created_ip;
	}

	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	public boolean isIs_read() {
		return is_read;
	}

	public void setIs_read(boolean is_read) {
		this.is_read = is_read;
	}

	/** The conversation's peer: the sender when set, else the receiver, as MessageScreen reads it. */
	public String getPeer_uid() {
		// An empty sender counts as unset: from_uid "" with to_uid "7" gives "7". When from_uid is
		// unset the result is to_uid, which may itself be null.
		return from_uid != null && !from_uid.isEmpty() ? from_uid : to_uid;
	}
}
