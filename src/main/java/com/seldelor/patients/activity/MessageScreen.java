/*
 * Shows the logged-in user's conversation list, seeds a fixed set of system entries into local
 * message storage, and filters the rows by sender name as the user types. Each onResume calls
 * initData, which saves any missing system rows through addSysItemContent, reloads and sorts
 * messageList from MessageManager, then calls doSearch so the adapter shows only entries whose
 * sender name contains the search text. The inner adapter binds each row and stores a ViewHolder
 * as the row's tag. The item click handler reads that tag to choose which screen to open. The
 * adapter starts out holding messageList itself, but doSearch swaps in a filtered copy, so the two
 * lists differ after the first search.
 */
package com.seldelor.patients.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.seldelor.patients.R;
import com.melraro.base.activity.ChatScreen;
import com.melraro.base.activity.InvitationScreen;
import com.melraro.base.activity.SearchOrganizeScreen;
import com.melraro.base.activity.SystemMessageScreen;
import com.melraro.base.activity.SystemNewsScreen;
import com.melraro.base.activity.WebScreen;
import com.melraro.base.activity.base.BaseTabActivity;
import com.melraro.base.application.ApplicationConstants;
import com.melraro.base.application.ChatType;
import com.melraro.base.application.MessageType;
import com.melraro.base.database.MessageManager;
import com.melraro.base.model.socket.SocketContent;
import com.melraro.base.utils.CallbackImplements;
import com.melraro.base.utils.DatetimeUtil;
import com.melraro.base.utils.ManifestUtil;
import com.melraro.base.utils.MessageComparator;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.StringUtil;
import com.melraro.base.utils.SyncImageLoader;
import com.melraro.base.widgets.CustomerListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageScreen extends Activity {

	CustomerListView customerListView = null;

	MessageAdatper messageAdapter = null;
	
	private String loginUserId;

	/**
	 * Per-row data attached with setTag in getView; the click handler depends on userId, msgType,
	 * headUrl and userName being filled for the clicked row.
	 */
	static class ViewHolder {
		public TextView time;

		public TextView userName;

		public TextView count;

		public TextView content;

		public ImageView head;

		public String headUrl;

		public String userId;

		public String chatType;

		public String type;

		public String msgType;
	}
	
	/**
	 * 搜索添加信息列表 
	 */
	private EditText searchEditText = null;

	/**
	 * 消息列表
	 */
	private List<SocketContent> messageList = new ArrayList<SocketContent>();
	
	/**
	 * Passed to StatService in both onResume and onPause, so page start and end are reported under
	 * the same name.
	 */
	private String pageName = "患者会话列表页";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		setContentView(R.layout.message);
		
		// getInstant(this) runs before getUserInfo, the same order every caller in this class
		// keeps.
		ApplicationConstants.getInstant(this);
		loginUserId = ApplicationConstants.getUserInfo().getUserId();

		searchEditText = (EditText) findViewById(R.id.message_search);
		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Hides the soft keyboard once the search box loses focus.
				if(!hasFocus){
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
			                Context.INPUT_METHOD_SERVICE);   
			        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
				}
			}
		});
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit re-filters at once, so the list always matches the current contents
				// of the box.
				doSearch();

			}
		});
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result=false;
				// IME_NULL also covers Enter on a hardware keyboard; returning true consumes the
				// action, while other actions return false and keep their default handling.
				if(actionId==EditorInfo.IME_ACTION_SEARCH || actionId==EditorInfo.IME_NULL){
					InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					
					doSearch();
					
					result=true;
				}
				
				return result;
			}
		});

		customerListView = (CustomerListView) findViewById(R.id.message_listview);
		customerListView.setOnRefreshListener(new CustomerListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Reloads synchronously on the UI thread, then immediately ends the
				// pull-to-refresh indicator.
				initData();
				customerListView.onRefreshComplete();
			}
		});
		customerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The tag is the ViewHolder set in getView. The system id is matched by userId
				// first, then the other system rows by msgType; anything unmatched, including the
				// customer-service row, opens ChatScreen with the row's peer id, shown name and
				// head URL.
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				if (viewHolder.userId.equals(getString(R.string.msg_system_id))) {
					Intent intent = new Intent(MessageScreen.this,
							SystemMessageScreen.class);
					intent.putExtra("", "");
					startActivity(intent);
				} else if (MessageType.SYSTEM_NEWS.getValue().equals(
						viewHolder.msgType)) {
					Intent intent = new Intent(MessageScreen.this,
							SystemNewsScreen.class);
					intent.putExtra("", "");
					startActivity(intent);
				} else if (MessageType.SYSTEM_REDIRECT_SEARCH.getValue().equals(
						viewHolder.msgType)) {
					Intent intent = new Intent(MessageScreen.this,
							SearchOrganizeScreen.class);
					intent.putExtra("", "");
					startActivity(intent);
				} else if (MessageType.SYSTEM_SEARCH_DOCTOR.getValue().equals(
						viewHolder.msgType)) {
					Intent intent = new Intent(MessageScreen.this,
							FindDoctorScreen.class);
					intent.putExtra("", "");
					startActivity(intent);
				}else if (MessageType.SYSTEM_INVITE.getValue().equals(
						viewHolder.msgType)) {
					Intent intent = new Intent(MessageScreen.this,
							InvitationScreen.class);
					intent.putExtra("", "");
					startActivity(intent);
				}else if (MessageType.SYSTEM_COMMUNITY.getValue().equals(
						viewHolder.msgType)) {
					Intent intent = new Intent(MessageScreen.this,
							WebScreen.class);
					// WebScreen gets a fixed title and URL from string resources instead of data
					// from the row.
					intent.putExtra("type", "link");
					intent.putExtra("title",
							getString(R.string.msg_system_community));
					intent.putExtra("url", getString(
							R.string.msg_system_community_url));
					startActivity(intent);
				} else {

					Intent intent = new Intent(MessageScreen.this,
							ChatScreen.class);
					intent.putExtra("userid", viewHolder.userId);
					intent.putExtra("username", viewHolder.userName.getText()
							.toString());
					intent.putExtra("userhead", viewHolder.headUrl);
					startActivity(intent);
				}

			}
		});

		customerListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Only shows the row position in a toast; returning true marks the long
						// click as handled.
						Toast.makeText(getApplicationContext(), position + "",
								Toast.LENGTH_SHORT).show();
						return true;
					}
				});
		// The adapter holds messageList by reference until the first doSearch hands it a filtered
		// copy.
		messageAdapter = new MessageAdatper(this, messageList);
		customerListView.setAdapter(messageAdapter);

	}

	@Override
	protected void onResume() {
		// When hosted in a BaseTabActivity, the parent tab host is refreshed before the list
		// reloads.
		if(getParent() instanceof BaseTabActivity){
			((BaseTabActivity)getParent()).doRefresh();
		}
		initData();
		super.onResume();
		
		StatService.onPageStart(this, pageName); 

	}

	/**
	 * 搜索
	 */
	private void doSearch() {
		// Matching is a case-sensitive substring test on the sender's real name; for example,
		// keyword "Li" keeps "Li Ming" but not "li ming". Every entry must have a non-null real
		// name, because contains is called on it.
		String keyword = searchEditText.getText().toString();
		int len = messageList.size();
		List<SocketContent> tmpList = new ArrayList<SocketContent>();
		for (int i = 0; i < len; i++) {
			String title = messageList.get(i).getFrom_user_realname();
			if (title.contains(keyword)) {
				tmpList.add(messageList.get(i));
			}
		}

		// The adapter renders its own filtered list, while messageList keeps every entry so later
		// searches always filter the complete set.
		messageAdapter.messageList = tmpList;
		messageAdapter.notifyDataSetChanged();
	}

	/**
	 * Makes sure each system entry exists, reloads the conversations, sorts them, and reapplies
	 * the current search text.
	 */
	public void initData() {
		Log.d("MessageScreen", "initdata");
		ApplicationConstants.getInstant(MessageScreen.this);

		String uid = ApplicationConstants.getUserInfo().getUserId();

		ApplicationConstants.getInstant(this);
		ApplicationConstants.getSortSet();

		// 创建客服消息条目
		String customerId = getString(R.string.msg_customer_id);
		// The customer-service row is skipped when the logged-in user is the customer-service
		// account itself, so that account gets no conversation with itself.
		if (!MessageManager.isExistCustomRecord(MessageScreen.this, uid,
				MessageType.SYSTEM_CUSTOMER.getValue())
				&& !customerId.equals(uid)) {
			addSysItemContent(uid, MessageType.SYSTEM_CUSTOMER.getValue(), customerId, getString(R.string.msg_p_customer), getString(R.string.msg_p_customer_desc));

		}

		// Each system entry is created at most once per user: the existence check stops every
		// later resume from saving a duplicate.
		if (!MessageManager.isExistCustomRecord(MessageScreen.this, uid,
				MessageType.SYSTEM_REDIRECT_SEARCH.getValue())) {
			String fromUserId = getText(R.string.msg_search_organize_id).toString();
			addSysItemContent(uid, MessageType.SYSTEM_REDIRECT_SEARCH.getValue(),fromUserId, getString(R.string.msg_search_organize), getString(R.string.msg_search_organize_hint));
		}

		if (!MessageManager.isExistCustomRecord(MessageScreen.this, uid,
				MessageType.SYSTEM_SEARCH_DOCTOR.getValue())) {
			String fromUserId = getText(R.string.msg_system_searchdoctor_id).toString();
			addSysItemContent(uid, MessageType.SYSTEM_SEARCH_DOCTOR.getValue(),fromUserId, getString(R.string.msg_system_searchdoctor), getString(R.string.msg_system_searchdoctor_hint));
		}
		
		if (!MessageManager.isExistCustomRecord(MessageScreen.this, uid,
				MessageType.SYSTEM_NEWS.getValue())) {
			String fromUserId = getText(R.string.msg_system_news_id).toString();
			addSysItemContent(uid, MessageType.SYSTEM_NEWS.getValue(),fromUserId,getString(R.string.msg_system_news), getString(R.string.msg_system_news_hint));
		}

		if (!MessageManager.isExistCustomRecord(MessageScreen.this, uid,
				MessageType.SYSTEM_INVITE.getValue())) {
			String fromUserId = getText(R.string.msg_system_invite_id).toString();
			addSysItemContent(uid, MessageType.SYSTEM_INVITE.getValue(),fromUserId, getString(R.string.msg_system_invite), getString(R.string.msg_system_invite_hint));
		}

		// Clear then addAll keeps the same list object, so the adapter's reference stays valid
		// until doSearch replaces it.
		messageList.clear();
		messageList.addAll(MessageManager.listMessage(MessageScreen.this,
				ApplicationConstants.getUserInfo().getUserId()));
		// Ordering comes from MessageComparator, configured with the sort set from
		// ApplicationConstants.
		Collections.sort(messageList, new MessageComparator(ApplicationConstants
				.getSortSet()));
		// Reapplies whatever keyword is still in the box to the freshly loaded data.
		doSearch();
	}
	
	/**
	 * Builds and saves a placeholder conversation row. Both the id and message_id are "-1", the
	 * sender and receiver are the same system id, the row is marked read so it starts with no
	 * unread badge, and only the customer-service type gets a creation time. The saved object is
	 * returned, but the callers here ignore it.
	 */
	private SocketContent addSysItemContent(String user_id,String type, String from_uid, String title, String content){
		SocketContent socketContent = new SocketContent();
		socketContent.setId("-1");
		socketContent.setUser_id(user_id);
		socketContent.setTo_uid(from_uid);
		socketContent.setFrom_uid(from_uid);
		socketContent.setExtra("");
		socketContent.setMessage_id("-1");
		socketContent.setContent(content);
		socketContent.setFrom_user_realname(title);

		socketContent.setM_type(type);
		socketContent.setType(ChatType.CUSTOMER.getValue());
		socketContent.setCreated_ip(NetworkUtil.getLocalIpAddress());

		if (type.equals(MessageType.SYSTEM_CUSTOMER.getValue())) {
			socketContent.setCreated_time(DatetimeUtil.now());

		}
		socketContent.setIs_read(true);

		MessageManager.saveMessage(MessageScreen.this, socketContent);

		return socketContent;
	}

	/**
	 * 判断是否为医生
	 * 
	 * @return
	 */
	protected boolean isDoctor() {
		// The client flag from ManifestUtil must equal exactly "1" to count as a doctor.
		if ("1".equals(ManifestUtil.getClient(this))) {
			return true;
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		StatService.onPageEnd(this, pageName);
	}

	class MessageAdatper extends BaseAdapter {

		private Context context;

		/**
		 * The row methods below read this list, not the activity's, so filtering changes only what
		 * is shown.
		 */
		private List<SocketContent> messageList = new ArrayList<SocketContent>();
		private SyncImageLoader syncImageLoader = new SyncImageLoader();

		public MessageAdatper(Context context, List<SocketContent> messageList) {
			this.context = context;
			// Starts with the activity's list by reference; doSearch, which initData also calls
			// after each reload, then hands it the entries that match the search box.
			this.messageList = messageList;
		}

		@Override
		public int getCount() {
			return messageList.size();
		}

		@Override
		public Object getItem(int position) {
			return messageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so a given conversation's id changes whenever the
			// filter changes.
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {

			SocketContent message = (SocketContent) getItem(position);
			String toUserId = "";

			// The peer id is from_uid when it is non-empty, otherwise to_uid; system rows set both
			// to the same id, so either gives the same result.
			if (StringUtil.isNotEmpty(message.getFrom_uid())) {
				toUserId = message.getFrom_uid();
			} else {
				toUserId = message.getTo_uid();
			}
			ApplicationConstants.getInstant(MessageScreen.this);
			String userId = ApplicationConstants.getUserInfo().getUserId();

			String headUrl = message.getFrom_user_head();

			// A fresh holder is made on every call, and its views are looked up again even when a
			// recycled contentView is reused.
			ViewHolder viewHolder = new ViewHolder();
			if (contentView == null) {
				contentView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.message_item, null);

			}

			viewHolder.userId = toUserId;
			viewHolder.headUrl = headUrl;

			viewHolder.userName = (TextView) contentView
					.findViewById(R.id.message_title);
			
			viewHolder.head = (ImageView) contentView
					.findViewById(R.id.message_user_icon);
			viewHolder.count = (TextView) contentView
					.findViewById(R.id.item_new_message);
			viewHolder.content = (TextView) contentView
					.findViewById(R.id.item_message_content);
			viewHolder.time = (TextView) contentView
					.findViewById(R.id.message_time);

			viewHolder.userName.setText(message.getFrom_user_realname());
			
			// Avatars are loaded only for peers outside these five system and customer ids; those
			// rows get fixed drawables further down.
			if (!toUserId.equals(getString(R.string.msg_system_id)) && !toUserId.equals(getString(R.string.msg_customer_id))
					&& !toUserId.equals(getString(R.string.msg_system_news_id))
					&& !toUserId.equals(getString(R.string.msg_search_organize_id))
					&& !toUserId.equals(getString(R.string.msg_system_searchdoctor_id))) {
				
				CallbackImplements callbackImplements = new CallbackImplements(viewHolder.head);
				Drawable cacheImage = syncImageLoader.loadDrawableEx(headUrl, callbackImplements, toUserId);
				// A non-null result is shown at once; otherwise the image is left to the callback,
				// which is bound to this row's ImageView.
				if (cacheImage != null) {
					viewHolder.head.setImageDrawable(cacheImage);
				}
			}

			viewHolder.time.setText(DatetimeUtil.displayDate(message
					.getCreated_time()));

			viewHolder.chatType = message.getType();
			viewHolder.msgType = message.getM_type();

			// Picture, audio and video messages show a bracketed label instead of their content,
			// and these checks win over the system-row branches that follow.
			if (MessageType.PICTURE.getValue().equals(message.getM_type())) {
				viewHolder.content.setText("[图片]");
			} else if (MessageType.AUDIO.getValue().equals(message.getM_type())) {
				viewHolder.content.setText("[语音]");
			} else if (MessageType.VIDEO.getValue().equals(message.getM_type())) {
				viewHolder.content.setText("[视频]");

			} else if (viewHolder.userId.equals(getString(R.string.msg_system_id))) {

				viewHolder.userName.setText(R.string.msg_system);
				viewHolder.head.setImageResource(R.drawable.system_notification);
				// Only the text before the first CRLF is shown; for example, "Notice\r\nDetails"
				// shows "Notice".
				viewHolder.content.setText(message.getContent().split("\r\n")[0]);
			} else if(MessageType.SYSTEM_NEWS.getValue().equals(message.getM_type())){
				viewHolder.userName.setText(R.string.msg_system_news);
				viewHolder.head.setImageResource(R.drawable.system_news);
				viewHolder.content.setText(message.getContent());
			}
			else if(MessageType.SYSTEM_REDIRECT_SEARCH.getValue().equals(message.getM_type())){
				viewHolder.userName.setText(R.string.msg_search_organize);
				viewHolder.head.setImageResource(R.drawable.system_examination);
				viewHolder.content.setText(message.getContent());
			}else if(MessageType.SYSTEM_SEARCH_DOCTOR.getValue().equals(message.getM_type())){
				viewHolder.userName.setText(R.string.msg_system_searchdoctor);
				viewHolder.head.setImageResource(R.drawable.system_search_doctor);
				viewHolder.content.setText(message.getContent());
			}else if(MessageType.SYSTEM_INVITE.getValue().equals(message.getM_type())){
				viewHolder.userName.setText(message.getFrom_user_realname());
				viewHolder.head.setImageResource(R.drawable.system_invite_code);
				viewHolder.content.setText(message.getContent());
			}else if(MessageType.SYSTEM_COMMUNITY.getValue().equals(message.getM_type())){
				viewHolder.userName.setText(message.getFrom_user_realname());
				viewHolder.head.setImageResource(R.drawable.systerm_discuss);
				viewHolder.content.setText(message.getContent());
			}
			else {
				viewHolder.content.setText(message.getContent());
			}
			// Runs after the chain above, so the customer-service name and icon override anything
			// set earlier for that row.
			if (getText(R.string.msg_customer_id).equals(toUserId) && ChatType.CUSTOMER.getValue().equals(message.getType())) {

				viewHolder.userName.setText(R.string.msg_p_customer);
				viewHolder.head.setImageResource(R.drawable.system_custom_service);

			}
			
			// The unread count is queried per peer every time a row is bound; zero or less hides
			// the badge.
			int unread = MessageManager.countUnRead(context, userId, toUserId);
			
			if(unread > 0){
				viewHolder.count.setVisibility(View.VISIBLE);
				viewHolder.count.setText(unread + "");
			} else {
				viewHolder.count.setVisibility(View.GONE);
			}

			// The tag is set last so the click handler sees a fully filled holder.
			contentView.setTag(viewHolder);
			return contentView;
		}

	}

}
