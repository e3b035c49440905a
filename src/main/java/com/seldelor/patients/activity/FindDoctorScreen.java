/*
 * Lets a patient find a doctor by keyword search or by scanning a code, and opens the detail
 * screen for the chosen doctor. Pressing search on the keyboard runs doSearch, which starts a GET
 * request, and the parsed JSON reaches doSuccess, which refills doctorList in place and refreshes
 * the list. The activity and its MessageAdapter share that one list instance, so the adapter sees
 * each refill without being rebuilt. A scan result either yields a doctor id or, when it lacks the
 * doctor marker, is offered to other apps through a confirmation dialog that reads the stored
 * contents field.
 */
package com.seldelor.patients.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldelor.patients.R;
import com.melraro.base.activity.AddDoctorScreen;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.model.Doctor;
import com.melraro.base.utils.CallbackImplements;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.StringUtil;
import com.melraro.base.utils.SyncImageLoader;
import com.melraro.base.widgets.CustomerListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindDoctorScreen extends BaseNavigateActivity {

	private EditText searchEditText = null;
	private ImageView cancelImageView = null;
	private CustomerListView customerListView = null;
	private TextView tipTextView = null;
	private RelativeLayout nodataRelativeLayout = null;
	private MessageAdapter doctorAdapter = null;
	/**
	 * The same instance is handed to MessageAdapter, and it is cleared and refilled rather than
	 * replaced, which keeps the adapter bound to it.
	 */
	private List<Doctor> doctorList = new ArrayList<Doctor>();

	/**
	 * Holds the last scan text so that the dialog's message and its open action use the same value
	 * after onActivityResult has returned.
	 */
	private String contents;
	private String flag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.find_doctor);

		searchEditText = (EditText) findViewById(R.id.finddoctor_search);
		customerListView = (CustomerListView) findViewById(R.id.finddoctor_listview);

		nodataRelativeLayout = (RelativeLayout) findViewById(R.id.finddoctor_nodata);

		tipTextView = (TextView) findViewById(R.id.finddoctor_nodata_tip);

		doctorAdapter = new MessageAdapter(doctorList);
		customerListView.setAdapter(doctorAdapter);

		customerListView
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// The id is read back from the row's doctor_userid view, which getView fills,
				// rather than looked up in doctorList by position.
				TextView userIdTextView = (TextView) view.findViewById(R.id.doctor_userid);
				String doctorId = userIdTextView.getText().toString();
				Intent intent = new Intent(FindDoctorScreen.this,
						DoctorInfoScreen.class);
				intent.putExtra("doctorId", doctorId);
				startActivity(intent);

			}
		});

		setScanVisibility(true);

		searchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		searchEditText
		.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean result = false;
				// IME_NULL also covers the Enter key, and returning true consumes the action so
				// the editor does nothing further with it.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH)
						|| (actionId == EditorInfo.IME_NULL)) {

					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(
								v.getApplicationWindowToken(), 0);
					}

					doSearch();
					result = true;
				}
				return result;
			}
		});

		// The second string, wrapped in a coloured and enlarged font tag, is put into the first
		// string's format placeholder, and the whole is rendered as HTML so that only that part is
		// highlighted.
		tipTextView.setText(Html.fromHtml(String.format(getText(
				R.string.msg_no_doctor_tip).toString(),
				"<font color='#FF9D9A'><big>"
						+ getText(R.string.msg_no_doctor_tip2) + "</big></font>")));

	}

	/* 处理二位码回调。 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only request code 0 is handled, and a cancelled result leaves contents unchanged and
		// shows nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				contents = intent.getStringExtra("SCAN_RESULT");

				// The doctor id is the text between the first occurrence of WAP_DOCTOR and the
				// next one, if any, and empty when the content ends with it. WAP_DOCTOR is matched
				// literally, and the limit -1 keeps that empty id.
				if (contents.contains(ServiceConstants.WAP_DOCTOR)) {
					String[] parts = contents.split(Pattern.quote(ServiceConstants.WAP_DOCTOR), -1);

					String doctorId = parts[1];

					goDoctorInfo(doctorId);

				} else {
					showConfirmDialog();
				}
				break;
			}
		}
	}

	private void doSearch() {
		// With an empty search box or no network this does nothing, sending no request and showing
		// no message. The keyword is URL-encoded, so "a b" is sent as keyword=a%20b.
		if (StringUtil.isNotEmpty(searchEditText.getText().toString())
				&& NetworkUtil.isNetworkAvailable(this)) {
			TimeConsumingTask t = new TimeConsumingTask(this);
			t.execute(ServiceConstants.BASEURL + ServiceConstants.GET_SEARCH_DOCTOR
					+ "?keyword=" + Uri.encode(searchEditText.getText().toString()), null, "正在加载...",
					"GET");

			flag = "search";
		}
	}

	@Override
	protected void doSuccess(Object obj) {

			// Because the list is cleared first, a response without a list ends with an empty list
			// and shows the no-data panel.
			doctorList.clear();

			JSONObject jsonObject = (JSONObject) obj;
			if (!jsonObject.isNull("list")) {
				JSONArray jsonArray = new JSONArray();
				// If reading the array fails, jsonArray stays the empty array created above and no
				// doctors are added.
				try {
					jsonArray = jsonObject.getJSONArray("list");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				for (int i = 0; i < jsonArray.length(); i++) {

					// Each entry is added even when parsing it throws partway: fields read before
					// the failure are kept and the rest stay unset. A missing hospital or userinfo
					// object likewise leaves those fields unset.
					Doctor doctor = new Doctor();
					try {

						if (!jsonArray.getJSONObject(i).isNull("hospital")) {
							doctor.setHospital(jsonArray.getJSONObject(i)
									.getJSONObject("hospital").getString("title"));
						}
						if (!jsonArray.getJSONObject(i).isNull("userinfo")) {
							doctor.setUserName(jsonArray.getJSONObject(i)
									.getJSONObject("userinfo")
									.getString("realname"));

							doctor.setImage(jsonArray.getJSONObject(i)
									.getJSONObject("userinfo")
									.getString("head"));
							doctor.setDoctorId(jsonArray.getJSONObject(i)
									.getJSONObject("userinfo")
									.getString("user_id"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					doctorList.add(doctor);

				}
			}

			if (doctorList.size() == 0) {
				nodataRelativeLayout.setVisibility(View.VISIBLE);
			} else {
				nodataRelativeLayout.setVisibility(View.GONE);
			}

			doctorAdapter.notifyDataSetChanged();

	}

	public void onClickAdd(View view) {

		Intent intent = new Intent(this,
				AddDoctorScreen.class);
		// The current search text is passed to the add-doctor screen as the "name" extra.
		intent.putExtra("name", searchEditText.getText().toString());
		startActivity(intent);
	}

	private void goDoctorInfo(String userId){
		Intent intent = new Intent(FindDoctorScreen.this,
				DoctorInfoScreen.class);
		intent.putExtra("doctorId", userId);
		startActivity(intent);
	}

	private void showConfirmDialog() {
		AlertDialog dialog = new AlertDialog.Builder(FindDoctorScreen.this).create();
		dialog.setTitle(getText(R.string.msg_confirm_barcode_title));
		dialog.setMessage(getText(R.string.msg_confirm_barcode_message)
				+ contents);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.msg_confirm_barcode_ok),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();


				// ACTION_VIEW with the raw scan text lets the system pick a handler, such as a
				// browser for a web address.
				if (StringUtil.isNotEmpty(contents)) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(contents);
					intent.setData(content_url);
					// Plain text that no installed app opens is told, not thrown.
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						showToast("未找到可以打开它的程序");
					}
				}
			}
		});
		dialog.setButton(
				DialogInterface.BUTTON_NEGATIVE,
				getText(R.string.msg_confirm_barcode_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
		dialog.show();
	}

	/** 
	 * 信息列表适配器 
	 */
	class MessageAdapter extends BaseAdapter {
		/**
		 * The constructor replaces this with its argument, so the adapter reads the activity's
		 * list rather than this empty one.
		 */
		private List<Doctor> doctorList = new ArrayList<Doctor>();
		private SyncImageLoader syncImageLoader = new SyncImageLoader();
		/**
		 * These hold the views of the row bound most recently, and each getView call reassigns
		 * them.
		 */
		ImageView imgImageView;
		TextView nameTextView;
		TextView hospitalTextView;
		TextView userIdTextView;

		public MessageAdapter(List<Doctor> doctorList) {
			super();
			this.doctorList = doctorList;
		}

		public int getCount() {
			return doctorList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row is reused when one is given, and a new layout is inflated only
			// otherwise.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.doctor_item, null);
			}

			imgImageView = (ImageView) convertView.findViewById(R.id.doctor_img);
			nameTextView = (TextView) convertView.findViewById(R.id.doctor_name);
			hospitalTextView = (TextView) convertView
					.findViewById(R.id.doctor_hospital);
			userIdTextView = (TextView) convertView
					.findViewById(R.id.doctor_userid);

			final Doctor doctor = doctorList.get(position);

			// The keyword is read from the box when the row is bound, so it reflects the current
			// text even if that text changed after the search ran.
			String keyword = searchEditText.getText().toString();

			// highlight the search keyword literally, not as a regular expression
			String name = doctor.getUserName();
			// Both the pattern and the replacement are quoted, so characters such as "." or "$" in
			// the keyword match and print as themselves. Every occurrence is wrapped: for the name
			// "Wang Li" and the keyword "Li", the result is "Wang <font
			// color='#F37800'>Li</font>", which renders with Li in orange.
			name = name.replaceAll(Pattern.quote(keyword),
					Matcher.quoteReplacement("<font color='#F37800'>" + keyword
					+ "</font>"));

			nameTextView.setText(Html.fromHtml(name));

			hospitalTextView.setText(doctor.getHospital());
			userIdTextView.setText(doctor.getDoctorId());

			CallbackImplements cs = new CallbackImplements(imgImageView);
			// 如果本地没有缓存，那么开启异步线程去异步加载图片
			Drawable cacheImage = syncImageLoader.loadDrawable(
					doctor.getImage(),
					cs);
			// A cached drawable is shown at once. On a cache miss the row keeps whatever image it
			// already has until the loader's callback, which holds this row's ImageView, sets one.
			if (cacheImage != null) {
				imgImageView.setImageDrawable(cacheImage);
			}

			return convertView;
		}
	}
}
