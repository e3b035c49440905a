/*
 * Shows one doctor's profile, lets the patient follow or unfollow the doctor, buy a chat package
 * from a wheel picker, take a free consultation, or book an appointment. onCreate works out which
 * user to show, from the intent extra or from the last segment of a launch URI, and onResume
 * fetches the profile each time the screen comes back. Every request goes through
 * TimeConsumingTask and its response arrives in the single doSuccess callback. The string field
 * flag, set when each request is issued, tells doSuccess how to read the result. The package
 * picker is a view added over the main layout and removed again by closeOrderInfo.
 */
package com.seldelor.patients.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldelor.patients.R;
import com.melraro.base.activity.ChatScreen;
import com.melraro.base.activity.DoctorCalendar;
import com.melraro.base.activity.LoginScreen;
import com.melraro.base.activity.OrderDetailScreen;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.ApplicationConstants;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.model.Price;
import com.melraro.base.utils.CallbackImplements;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.PriceUtil;
import com.melraro.base.utils.StringUtil;
import com.melraro.base.utils.SyncImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 医生的详细信息
 * 
 */
public class DoctorInfoScreen extends BaseNavigateActivity{

	private TextView doctorinfo_goodat_tv;
	private TextView doctorinfo_goodat_tv_content;
	private TextView doctor_message_price;// 图文价格
	private TextView doctor_price;// 电话价格
	private ImageView doctorinfo_verified;
	private ImageView volunteerIV;

	// ===========================================

	private String userId = "";
	private String doctorPrice = "";
	private String userName = "";
	private String doctorId = "";

	/**
	 * Holds "1" only when the profile response grants extra purchase. In that case the send button
	 * opens chat instead of the price picker.
	 */
	private String isBuy = "";
	private String startTime = "";
	private String endTime = "";

	private String price;
	private String unit;

	// 是否免费咨询
	private String isTry = "";

	/**
	 * Root layout that the package picker view is added to and removed from.
	 */
	private RelativeLayout layout = null;
	private View orderInfoView = null;
	private WheelView wheelView = null;
	private ImageView imageView = null;
	private TextView nameTextView = null;
	private TextView hospitalTextView = null;
	private TextView officeTextView = null;
	private TextView rankTextView = null;
	private EditText reasonEditText = null;
	private Button sendButton = null;
	private TextView bookButton = null;
	private Button extendButton = null;
	private TextView favFlagTextView = null;

	// ===========================================

	private String flag = "";
	private SyncImageLoader syncImageLoader = new SyncImageLoader();
	private String[] priceNum = { "7", "30", "90" };
	/**
	 * The same list object is handed to PriceAdapter. Clearing or refilling it here changes what
	 * the wheel shows without creating a new adapter.
	 */
	private List<Price> priceList = new ArrayList<Price>();
	private PriceAdapter mPriceAdapter;
	/**
	 * Follow state: "0" not followed, "1" followed. onClickFav and the favChange branch of
	 * doSuccess both rely on it being exactly one of these two values.
	 */
	private String relation = "0";

	// ===========================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The doctor's user id arrives under the extra key "doctorId" and is stored in userId. The
		// separate doctorId field is filled later from the profile response.
		userId = getIntent().getStringExtra("doctorId");
		doctorPrice = getIntent().getStringExtra("doctorPrice");
		// 有可能从浏览器打开，所以这个userId还需要从uriData中解析
		if (StringUtil.isEmpty(userId)) {
			// Called before getToken, so the shared constants are set up from this context first.
			ApplicationConstants.getInstant(DoctorInfoScreen.this);
			// A URI launch without a login token sends the user to the login screen. This screen
			// then closes before any layout is set.
			if (StringUtil.isEmpty(ApplicationConstants.getToken())) {
				Intent intent = new Intent(this, LoginScreen.class);
				this.startActivity(intent);
				finish();

				return;
			} else {
				String dataStr = getIntent().getDataString();
				// indexOf must be greater than 0, so a data string that starts with "member" does
				// not redirect. A string containing it later opens the doctor search instead.
				if(StringUtil.isNotEmpty(dataStr) && dataStr.indexOf("member")>0){
					Intent intent = new Intent(this, FindDoctorScreen.class);
					this.startActivity(intent);
					finish();
					return;
				}
				if (StringUtil.isNotEmpty(dataStr)) {
					String[] dataStrs = dataStr.split("/");
					// Takes the last path segment as the user id. For example, a data string
					// ending in "/doctor/123" gives userId "123".
					userId = dataStrs[dataStrs.length - 1];
				}
			}
		}

		setContentView(R.layout.doctor_info);

		layout = (RelativeLayout) findViewById(R.id.doctor_info_layout);
		imageView = (ImageView) findViewById(R.id.doctorinfo_img);
		nameTextView = (TextView) findViewById(R.id.doctorinfo_name);
		hospitalTextView = (TextView) findViewById(R.id.doctorinfo_hospital);
		officeTextView = (TextView) findViewById(R.id.doctorinfo_office);
		rankTextView = (TextView) findViewById(R.id.doctorinfo_rank);

		sendButton = (Button) findViewById(R.id.doctorinfo_send);
		bookButton = (TextView) findViewById(R.id.doctor_info_book);
		extendButton = (Button) findViewById(R.id.doctorinfo_extend);
		doctorinfo_goodat_tv = (TextView) findViewById(R.id.doctorinfo_goodat_tv);
		doctorinfo_goodat_tv_content = (TextView) findViewById(R.id.doctorinfo_goodat_tv_content);
		doctor_message_price = (TextView) findViewById(R.id.doctor_message_price);
		doctor_price = (TextView) findViewById(R.id.doctor_price);
		doctorinfo_verified = (ImageView) findViewById(R.id.doctorinfo_verified);

		favFlagTextView = (TextView) findViewById(R.id.doctor_info_fav_flag);

		// 暂未定价,不能加号
		if ("暂未定价".equals(doctorPrice)) {
			// When the caller passed the not-yet-priced marker as doctorPrice, both the book and
			// send buttons are hidden along with the book icon.
			setBookButtonVisible(false);
			findViewById(R.id.doctor_info_book_img).setVisibility(View.GONE);
		} else {
			setBookButtonVisible(true);
			findViewById(R.id.doctor_info_book_img).setVisibility(View.VISIBLE);
		}

		volunteerIV = (ImageView) findViewById(R.id.doctorinfo_volunteer);
		// 免费咨询图标动画
		volunteerIV.setBackgroundResource(R.anim.volunteer_banner);
		// The background set from the animation resource is cast to AnimationDrawable, so that
		// resource must be a frame animation.
		final AnimationDrawable animationDrawable = (AnimationDrawable) volunteerIV
				.getBackground();
		// start is posted to the view's message queue instead of being called directly in
		// onCreate, so the frame animation begins once the view is attached.
		volunteerIV.post(new Runnable() {
			@Override
			public void run() {
				animationDrawable.start();
			}
		});

	}

	@Override
	protected void onResume() {
		// Reloads the profile on every resume. Returning from chat or ordering therefore refreshes
		// buy and follow state.
		if (StringUtil.isNotEmpty(userId)
				&& NetworkUtil.isNetworkAvailable(DoctorInfoScreen.this)) {
			TimeConsumingTask t = new TimeConsumingTask(DoctorInfoScreen.this);
			t.execute(ServiceConstants.BASEURL
					+ ServiceConstants.GET_DOCTORINFO_SHOW + "?user_id="
					+ userId, null, "正在加载...",
					"GET");

			// Clearing flag sends the response to the default branch of doSuccess, which parses
			// the profile.
			flag = "";

		}

		super.onResume();
	}

	@Override
	protected void doSuccess(Object result) {
		// Each branch resets flag to "" after it handles a response. Any response that arrives
		// while flag is empty is parsed as a profile.
		if ("price".equals(flag)) {

			// The list is refilled in place, so the adapter built in openOrderInfo sees the new
			// packages.
			if (priceList.size() > 0) {
				priceList.clear();
			}
			try {
				JSONArray prices = (JSONArray) result;
				for (int i = 0; i < prices.length(); i++) {
					Price price = new Price();
					JSONObject jsonP = prices.getJSONObject(i);
					price.setId(jsonP.getString("id"));
					price.setPrice(jsonP.getString("price"));
					price.setTitle(jsonP.getString("title"));

					priceList.add(price);
				}

				// The picker opens only when every entry parses. A JSONException skips
				// openOrderInfo, and the packages added before the bad entry stay in priceList.
				openOrderInfo();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			flag = "";

		} else if ("relation".equals(flag)) {
			try {
				// The relation result is an object keyed by the shown user's id.
				relation = ((JSONObject) result).getString(userId);
				if ("1".equals(relation)) {
					favFlagTextView
							.setText(R.string.msg_doctorinfo_unattention);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			flag = "";

		} else if ("favChange".equals(flag)) {
			// The toggle is applied locally on any success; the response body is not read. It runs
			// after both the follow and the unfollow request.
			if ("0".equals(relation)) {
				relation = "1";
				favFlagTextView.setText(R.string.msg_doctorinfo_unattention);
			} else if ("1".equals(relation)) {
				relation = "0";
				favFlagTextView.setText(R.string.msg_doctorinfo_attention);
			}

			flag = "";

		} else if ("submit".equals(flag)) {
			String orderId = "";
			String price = "";
			String totalPrice = "";
			String amount = "";

			try {
				// If any key is missing, the fields read so far stay filled and the rest stay
				// empty. The order detail screen still opens.
				orderId = ((JSONObject) result).getString("order_id");
				price = ((JSONObject) result).getString("price");
				totalPrice = ((JSONObject) result).getJSONObject("doctorinfo")
						.getString("talk_price");
				amount = ((JSONObject) result).getString("total_money");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Uses the doctorId taken from the profile, and builds the display name from the
			// current name and hospital text views.
			Intent intent = new Intent(this, OrderDetailScreen.class);
			intent.putExtra("doctor_id", doctorId);
			intent.putExtra("num", PriceUtil.formatPriceString(price, totalPrice));

			intent.putExtra("name", nameTextView.getText().toString() + " "
					+ hospitalTextView.getText().toString());
			intent.putExtra("amount", amount);
			intent.putExtra("orderId", orderId);
			intent.putExtra("status", "0");
			this.startActivity(intent);

			// 关闭加号窗口
			closeOrderInfo();
			// The screen finishes after the order opens, so going back does not return to the open
			// picker.
			finish();

			flag = "";
		} else if("add".equals(flag)){
			Toast toast = Toast.makeText(this, "已发送", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			flag = "";
		}

		else {
			// Profile response. Each field is applied only when its key is non-null. A
			// JSONException stops the remaining fields, and the views keep their previous values.
			JSONObject jsonObject = (JSONObject) result;

			try {
				if (!jsonObject.isNull("realname")) {
					nameTextView.setText(jsonObject.getString("realname"));
				}

				// userId and userName are refreshed only when a head image is present. The image
				// loader may return a cached drawable immediately; otherwise the callback sets it
				// later.
				if (!jsonObject.isNull("head")) {
					userId = jsonObject.getString("user_id");
					userName = jsonObject.getString("realname");

					CallbackImplements callbackImplements = new CallbackImplements(
							imageView);
					Drawable cacheImage = syncImageLoader.loadDrawable(
							jsonObject.getString("head")
									+ SyncImageLoader.CUSTOMER_SIZE_100,
							callbackImplements);
					if (cacheImage != null) {
						imageView.setImageDrawable(cacheImage);
					}
				}

				// Each doctorinfo lookup repeats the null checks, so a missing sub-object leaves
				// that text view unchanged.
				if (!jsonObject.isNull("doctorinfo")
						&& !jsonObject.getJSONObject("doctorinfo").isNull(
								"hospital")) {
					hospitalTextView.setText(jsonObject
							.getJSONObject("doctorinfo")
							.getJSONObject("hospital").getString("title"));
				}

				if (!jsonObject.isNull("doctorinfo")
						&& !jsonObject.getJSONObject("doctorinfo").isNull(
								"poffice")) {
					officeTextView.setText(jsonObject.getJSONObject(
							"doctorinfo").getJSONObject("poffice").getString(
							"title")
							+ " "
							+ jsonObject.getJSONObject("doctorinfo")
									.getJSONObject("office").getString("title"));
				}

				if (!jsonObject.isNull("doctorinfo")
						&& !jsonObject.getJSONObject("doctorinfo").isNull(
								"rank")) {
					rankTextView.setText(jsonObject.getJSONObject("doctorinfo")
							.getJSONObject("rank").getString("title"));
				}
				if (!jsonObject.isNull("doctorinfo")
						&& !jsonObject.getJSONObject("doctorinfo").isNull(
								"talk_price")
						&& !jsonObject.getJSONObject("doctorinfo").isNull(
								"talk_unit")) {
					price = jsonObject.getJSONObject("doctorinfo").getString(
							"talk_price");
					unit = jsonObject.getJSONObject("doctorinfo").getString(
							"talk_unit");
				}
				if (!jsonObject.isNull("doctorinfo")
						&& !jsonObject.getJSONObject("doctorinfo").isNull(
								"doctor_id")) {
					doctorId = jsonObject.getJSONObject("doctorinfo").getString(
							"doctor_id");
				}

				if (!jsonObject.isNull("doctorinfo")
						&& !jsonObject.getJSONObject("doctorinfo").isNull(
								"start_time")) {
					startTime = jsonObject.getJSONObject("doctorinfo")
							.getString("start_time");
				}

				if (!jsonObject.isNull("doctorinfo")
						&& !jsonObject.getJSONObject("doctorinfo").isNull(
								"end_time")) {
					endTime = jsonObject.getJSONObject("doctorinfo").getString(
							"end_time");
				}

				// The unfollow label is set only for "1". For "0" the layout's default text stays.
				if (!jsonObject.isNull("follow")) {
					// 关注标示： 1已关注 0未关注
					relation = jsonObject.getString("follow");
					if ("1".equals(relation)) {
						favFlagTextView
								.setText(R.string.msg_doctorinfo_unattention);
					}
				}

				if (!jsonObject.isNull("is_buy")) {
					// 追加购买资格 1有追加购买资格
					isBuy = jsonObject.getString("is_buy");
					if ("1".equals(isBuy)) {
						extendButton.setVisibility(View.VISIBLE);
					} else {
						extendButton.setVisibility(View.GONE);
					}
				}
				if (!jsonObject.isNull("is_try")) {
					// 动画显示标示 1显示动画
					isTry = jsonObject.getString("is_try");
					if ("1".equals(isTry)) {
						volunteerIV.setVisibility(View.VISIBLE);
					} else {
						volunteerIV.setVisibility(View.GONE);
					}
				}

				if (!jsonObject.isNull("doctorinfo")
						&& !jsonObject.getJSONObject("doctorinfo").isNull(
								"description")
						&& StringUtil.isNotEmpty(jsonObject.getJSONObject(
								"doctorinfo").getString("description"))) {
					doctorinfo_goodat_tv.setText(R.string.doctor_user_info_goodat_tv2);
					doctorinfo_goodat_tv_content.setText(jsonObject
							.getJSONObject("doctorinfo").getString(
									"description"));
				}

				if (!jsonObject.isNull("doctorinfo")
						&& !jsonObject.getJSONObject("doctorinfo").isNull(
								"talk_price")) {
					// The formatter rounds to a whole number. For example, "25.5" becomes "26" and
					// "0.4" becomes "0". A result of "0" is shown as not yet priced.
					String price = jsonObject.getJSONObject("doctorinfo")
							.getString("talk_price");

					// The chat price is always labelled per month, in pink with a grey unit.
					String price_message = "<font color='#FF78C1'>"
							+ new DecimalFormat("##0").format(Float
									.parseFloat(price))
							+ "元</font><small><font color='#CCCCCC'>/月</font></small>";

					if ("0".equals(new DecimalFormat("##0")
							.format(Float.parseFloat(price)))) {
						price_message = "<small><font color='#CCCCCC'>暂未定价</font></small>";

					}

					doctor_message_price.setText(Html.fromHtml(price_message));
				} else {
					// 暂未定价
					doctor_message_price
							.setText(Html
									.fromHtml("<small><font color='#CCCCCC'>暂未定价</font></small>"));
				}
				if (!jsonObject.isNull("doctorinfo")
						&& !jsonObject.getJSONObject("doctorinfo").isNull(
								"tel_price")) {
					// Unlike talk_price, tel_unit is read without a null check, so a missing unit
					// throws and skips the verified badge below.
					String price = jsonObject.getJSONObject("doctorinfo")
							.getString("tel_price");
					String unit = jsonObject.getJSONObject("doctorinfo")
							.getString("tel_unit");
					String price_phone = "<font color='#FF78C1'>"
							+ new DecimalFormat("##0").format(Float
									.parseFloat(price))
							+ "元</font><small><font color='#CCCCCC'>/" + unit
							+ "分钟</font></small>";

					if ("0".equals(new DecimalFormat("##0")
							.format(Float.parseFloat(price)))) {
						price_phone = "<small><font color='#CCCCCC'>暂未定价</font></small>";
					}
					doctor_price.setText(Html.fromHtml(price_phone));
				} else {
					doctor_price
							.setText(Html
									.fromHtml("<small><font color='#CCCCCC'>暂未定价</font></small>"));
				}
				// The badge is only ever made visible here. It stays hidden for any value other
				// than "1".
				if (!jsonObject.isNull("doctorinfo")
						&& !jsonObject.getJSONObject("doctorinfo").isNull(
								"is_verified")) {
					String verified = jsonObject.getJSONObject("doctorinfo")
							.getString("is_verified");
					if (StringUtil.isNotEmpty(verified)) {
						if ("1".equals(verified)) {
							doctorinfo_verified.setVisibility(View.VISIBLE);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void doFailed(Object result) {
		super.doFailed(result);
	}

	private void setAddButtonEnabled(boolean enabled) {
		if (enabled) {
			sendButton.setEnabled(true);
			extendButton.setEnabled(true);
		} else {
			sendButton.setEnabled(false);
			extendButton.setEnabled(false);
		}
	}

	/**
	 * Shows or hides the book and send buttons together.
	 */
	private void setBookButtonVisible(boolean isVisible) {
		if (isVisible) {
			bookButton.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.VISIBLE);
		} else {
			bookButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The send button opens chat only when the user already has purchase rights. Any other
		// click, including send without those rights, requests the package prices.
		if (id == R.id.doctorinfo_send && "1".equals(isBuy)) {
			Intent intent = new Intent(this, ChatScreen.class);
			intent.putExtra("userid", userId);
			intent.putExtra("username", userName);
			startActivity(intent);
		} else if (StringUtil.isNotEmpty(userId)
				&& NetworkUtil.isNetworkAvailable(DoctorInfoScreen.this)) {
			// flag is set to "price" right after the request is issued, and doSuccess reads it to
			// parse the packages and open the picker.
			TimeConsumingTask t = new TimeConsumingTask(
					DoctorInfoScreen.this);
			t.execute(ServiceConstants.BASEURL
					+ ServiceConstants.GET_ORDER_PRICE + "?user_id="
					+ userId, null, "正在读取定价...",
					"GET");

			flag = "price";
		}
	}

	private void openOrderInfo() {
		// Removing any previous picker first keeps repeated price loads from stacking several
		// picker views on the layout.
		closeOrderInfo();

		orderInfoView = getLayoutInflater()
				.inflate(R.layout.order_info_new, null);
		wheelView = (WheelView) orderInfoView.findViewById(R.id.wheel);

		// Five rows are visible, and the second package (index 1) is selected at first.
		wheelView.setVisibleItems(5);
		wheelView.setWheelBackground(R.drawable.wheel_bg_holo);
		wheelView.setWheelForeground(R.drawable.wheel_val_holo);
		wheelView.setShadowColor(0x88FFFFFF, 0x88FFFFFF, 0x88FFFFFF);
		mPriceAdapter = new PriceAdapter(this, priceList);
		wheelView.setViewAdapter(mPriceAdapter);
		wheelView.setCurrentItem(1);

		layout.addView(orderInfoView);
		// While the picker is open, the follow toggle is made unclickable.
		setButtonEnabled(false);
	}

	private void closeOrderInfo() {
		// Also restores the follow toggle's clickability.
		layout.removeView(orderInfoView);

		setButtonEnabled(true);
	}

	/**
	 * Precondition: the picker must have been opened, since this reads wheelView and indexes
	 * priceList with its current item. A doctor with no packages leaves nothing to submit.
	 */
	public void onClickSubmit(View view) {
		if (StringUtil.isNotEmpty(doctorId) && !priceList.isEmpty()
				&& NetworkUtil.isNetworkAvailable(DoctorInfoScreen.this)) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("doctor_id", doctorId);
			param.put("type", "0");
			param.put("buy_package", priceList.get(wheelView.getCurrentItem())
					.getId());

			TimeConsumingTask t = new TimeConsumingTask(DoctorInfoScreen.this);
			t.execute(ServiceConstants.BASEURL
					+ ServiceConstants.POST_ORDER_SUBMIT2, param, "正在提交...",
					"POST");

			flag = "submit";
		}
	}

	public void onClickFav(View view) {
		// Following happens at once. Unfollowing first asks for confirmation, and doConfirmAction
		// then sends the cancel request.
		if ("0".equals(relation)) {
			// 关注
			doRelationFav(ServiceConstants.POST_FOLLOW_ADD);
		} else {
			// 取消关注
			showConfirm(R.string.msg_cancel_fav_alert_title,
					R.string.msg_cancel_fav_alert, R.string.btn_yes,
					R.string.btn_no);
		}
	}

	@Override
	protected void doConfirmAction() {
		// Runs when the confirm dialog opened by onClickFav is accepted.
		doRelationFav(ServiceConstants.POST_FOLLOW_CANCEL);
	}

	private void doRelationFav(String url) {
		if (StringUtil.isNotEmpty(userId)
				&& NetworkUtil.isNetworkAvailable(DoctorInfoScreen.this)) {
			Map<String, String> param = new HashMap<String, String>();
			// The follow target is the user id, not doctorId.
			param.put("f_uid", userId);

			TimeConsumingTask t = new TimeConsumingTask(DoctorInfoScreen.this);
			t.execute(ServiceConstants.BASEURL + url, param, "",
					"POST");

			// The same flag serves follow and cancel, because the favChange branch only flips
			// relation.
			flag = "favChange";
		}
	}

	public void onClickBlank(View view) {
		closeOrderInfo();
	}

	/**
	 * Only the follow toggle is affected; the other buttons keep their state while the picker is
	 * open.
	 */
	private void setButtonEnabled(boolean enabled) {
		favFlagTextView.setClickable(enabled);
	}

	// 预约
	public void onClickBook(View view) {

		// Passes both ids and the working-hour range taken from the profile. These stay empty if
		// the profile has not loaded.
		Intent intent = new Intent(this, DoctorCalendar.class);
		intent.putExtra("userId", userId);
		intent.putExtra("doctorId", doctorId);
		intent.putExtra("name", userName);
		intent.putExtra("startTime", startTime);
		intent.putExtra("endTime", endTime);
		startActivity(intent);

	}

	public void onClickCancel(View view) {
		closeOrderInfo();
	}

	// 免费咨询
	public void onClickVolunteer(View view) {
		// Submits through the same order endpoint as a paid package, with a fixed package id. The
		// submit branch of doSuccess therefore opens the order details.
		if (StringUtil.isNotEmpty(doctorId)
				&& NetworkUtil.isNetworkAvailable(DoctorInfoScreen.this)) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("doctor_id", doctorId);
			param.put("type", "0");
			// 零元购传10
			param.put("buy_package", "10");

			TimeConsumingTask t = new TimeConsumingTask(DoctorInfoScreen.this);
			t.execute(ServiceConstants.BASEURL
					+ ServiceConstants.POST_ORDER_SUBMIT2, param, "正在提交...",
					"POST");

			flag = "submit";
		}
	}

	/**
	 * Wheel adapter that renders each package as its price followed by the currency unit and its
	 * title, for example "30元 Monthly".
	 */
	private class PriceAdapter extends AbstractWheelTextAdapter {

		private List<Price> priceList;

		protected PriceAdapter(Context context, List<Price> priceList) {
			super(context, R.layout.wheel_layout, NO_RESOURCE);
			setItemTextResource(R.id.wheel_name);

			// Keeps the list reference, not a copy, so the item count follows changes to the
			// screen's priceList.
			this.priceList = priceList;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return priceList.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Indexes must lie in 0 to getItemsCount() - 1, which the wheel keeps to.
			return priceList.get(index).getPrice() + "元 "
					+ priceList.get(index).getTitle();
		}

		/**
		 * Returns the package id that onClickSubmit sends as buy_package.
		 */
		public CharSequence getItemId(int index) {
			return priceList.get(index).getId();
		}

	}

}
