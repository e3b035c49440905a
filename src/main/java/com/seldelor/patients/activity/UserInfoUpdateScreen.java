/*
 * Lets the user edit their profile (real name, nickname, gender, birthday, province and city, head
 * image) and sends each change to the server as it is made. initData fills the fields from the
 * cached UserInfo in ApplicationConstants. After that, a name or nickname edit is saved when its
 * field loses focus, and a gender, birthday or address change is saved by a shared text watcher.
 * doSave checks the fields and posts them; doSuccess then writes the saved values back into the
 * cached UserInfo. The head image goes through camera or gallery, then a crop screen, then an
 * upload in saveHeaderImage, all chained through onActivityResult.
 */
package com.seldelor.patients.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldelor.patients.R;
import com.melraro.base.activity.BarcodeCardScreen;
import com.melraro.base.activity.ImagePreviewScreen;
import com.melraro.base.activity.SelectProvinceScreen;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.ApplicationConstants;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.model.UserInfo;
import com.melraro.base.utils.BitmapUtil;
import com.melraro.base.utils.CallbackImplements;
import com.melraro.base.utils.DatetimeUtil;
import com.melraro.base.utils.FileUtil;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.SDcardUtil;
import com.melraro.base.utils.StringUtil;
import com.melraro.base.utils.SyncImageLoader;
import com.melraro.base.utils.TakePicUtil;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoUpdateScreen extends BaseNavigateActivity{
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; each must be
	 * distinct so every result reaches the right branch.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	private static final int CROP_REQUEST_CODE = 3;
	private static final int SELECT_CITY_REQUEST = 4;
	
	/**
	 * Class name from the "return" extra, resolved with Class.forName in onClickTopBack.
	 */
	private String returnClassName;
	private RelativeLayout barcodeLayout = null;
	private ImageView imageView = null;
	private TextView nameTextView = null;
	private TextView nickTextView = null;
	private TextView genderTextView = null;
	private TextView birthdayTextView = null;
	private WheelView genderWheelView = null;
	private TextView addressTextView = null;
	private RelativeLayout wheelGridLayout = null;
	private View menuView = null;
	private RelativeLayout layout = null;
	/**
	 * Path for the camera picture, set in onClickCamera and read back when the CAMERA_REQUEST_CODE
	 * result arrives.
	 */
	private String tempFile = null;
	private String flag = "";
	/**
	 * Wheel labels indexed by wheel position; index 0 is blank and stands for no gender chosen.
	 */
	private String[] gender = new String[]{ "", "女", "男"};
	/**
	 * Server gender codes parallel to the gender labels: wheel position 2 sends "1", position 1
	 * sends "2", and position 0 sends "0".
	 */
	private String[] genderCode = new String[]{"0", "2", "1"};
	/**
	 * Province and city titles are shown and cached, while their codes are what doSave posts.
	 */
	private String province = "";
	private String city = "";
	private String provinceCode = "";
	private String cityCode = "";
	/**
	 * Last name and nickname known to be saved; focus listeners compare against them to skip
	 * unchanged saves, and doFailed restores them.
	 */
	private String userName = "";
	private String nick = "";
	private String provinceStr ="";
	private String cityStr = "";
	private String genderStr = "";
	private SyncImageLoader syncImageLoader = new SyncImageLoader();
	/**
	 * Cropped head image kept after upload starts, so doSuccess can show it once the server
	 * returns the new head.
	 */
	private Bitmap compressBitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.patients_info_update);
		returnClassName = getIntent().getStringExtra("return");
		layout = (RelativeLayout)findViewById(R.id.useinfoupdate_layout);
		barcodeLayout = (RelativeLayout)findViewById(R.id.userinfoupdate_barcodecard);
		imageView = (ImageView)findViewById(R.id.userinfoupdate_image);
		nameTextView = (TextView)findViewById(R.id.patients_info_name);
		nickTextView = (TextView)findViewById(R.id.patients_info_nick);
		genderTextView = (TextView)findViewById(R.id.patients_info_gender_value);
		wheelGridLayout = (RelativeLayout)findViewById(R.id.patientsinfo_wheel);
		addressTextView = (TextView)findViewById(R.id.patients_info_address);
		birthdayTextView = (TextView)findViewById(R.id.patients_info_birthday);

		genderWheelView = (WheelView) findViewById(R.id.patientsinfo_wheel_gender);
		genderWheelView.setVisibleItems(2);
		genderWheelView.setWheelBackground(R.drawable.wheel_bg_holo);
		genderWheelView.setWheelForeground(R.drawable.wheel_val_holo);
		genderWheelView.setShadowColor(0x88ffffff, 0x88ffffff, 0x88ffffff);
		// The adapter wraps the gender array, so a wheel position is also an index into gender and
		// genderCode.
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, gender);
		adapter.setItemResource(R.layout.wheel_layout);
		adapter.setItemTextResource(R.id.wheel_name);
		genderWheelView.setViewAdapter(adapter);
		genderWheelView.setCurrentItem(0);

		// Runs after the wheel gets its adapter, because initData sets the wheel position. It also
		// runs before the text watchers are attached, so filling the fields does not trigger a
		// save.
		initData();
		
		// Shared by the gender, address and birthday fields. These change only through the wheel,
		// the picker or the city result, so every change is saved at once.
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				doSave();
			}
		};

		nameTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Saves only when focus leaves and the text differs from the last saved name, so
				// tapping in and out posts nothing.
				if(!hasFocus && !userName.equals(nameTextView.getText().toString())){
					doSave(); 
				}
			}
		});
		nameTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The Done key hides the keyboard and pulls focus away. That fires the focus
				// listener above, which does the actual save.
				if(actionId == EditorInfo.IME_ACTION_DONE){
                    InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
 
                    removeEditFocus();
                    return true;
                }
				return false;
			}
		});
		nickTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus && !nick.equals(nickTextView.getText().toString())){
					doSave(); 
				}
			}
		});
		nickTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE){
                    InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
 
                    removeEditFocus();
                    return true;
                }
				return false;
			}
		});

		genderTextView.addTextChangedListener(textWatcher);
		addressTextView.addTextChangedListener(textWatcher);
		birthdayTextView.addTextChangedListener(textWatcher);
	}


	@Override
	public void onClickTopBack(View view) {
		Log.e("UserInfoUpdateScreen", "back");
		try {
			// If the class name cannot be resolved, no result is set, but the screen still
			// finishes.
			Intent intent = new Intent(this,Class.forName(returnClassName));
			setResult(RESULT_OK, intent);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		finish();
	}
	
	@Override
	protected void onResume() {
		// Reloads the head on every resume, so a head changed while away is shown on return.
		refreshImage();
		super.onResume();
	}

	private void initData() {
		ApplicationConstants.getInstant(this);
		if(ApplicationConstants.getUserInfo() != null){
			userName = ApplicationConstants.getUserInfo().getRealName();
			nameTextView.setText(userName);
			
			nick = ApplicationConstants.getUserInfo().getNickName();
			nickTextView.setText(nick);
			if(ApplicationConstants.getUserInfo().getLocation() != null){
				// Expects a location to carry both a province and a city.
				provinceCode = ApplicationConstants.getUserInfo().getLocation().getProvince().getCode();
				province = ApplicationConstants.getUserInfo().getLocation().getProvince().getTitle();
				cityCode = ApplicationConstants.getUserInfo().getLocation().getCity().getCode();
				city = ApplicationConstants.getUserInfo().getLocation().getCity().getTitle();
				addressTextView.setText(province + " " + city);
			}
			String gender = ApplicationConstants.getUserInfo().getGender();

			// A stored "" shows blank, "1" shows the label at index 2, and any other value shows
			// the label at index 1.
			genderTextView.setText("".equals(gender) ? "" : "1".equals(gender) ? "男" : "女");
			// Same mapping as the text above, so the wheel agrees with the shown label; a stored
			// "1" lands on index 2 and is sent back as code "1".
			genderWheelView.setCurrentItem("".equals(gender) ? 0 : "1".equals(gender) ? 2 : 1);
			
			birthdayTextView.setText(ApplicationConstants.getUserInfo().getBirthday());
			refreshImage();
		}
	}
	
	private void refreshImage(){
		ApplicationConstants.getInstant(this);
		CallbackImplements callbackImplements = new CallbackImplements(imageView);
		syncImageLoader.loadDrawable(ApplicationConstants.getUserInfo().getHead(), callbackImplements);
	}
	
	public void onClickBirthday(View view){
		removeEditFocus();

		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
				// Setting the text fires the shared watcher, which saves the new birthday.
				birthdayTextView.setText(DatetimeUtil.format(year, month, dayOfMonth));
			}
		};
		Calendar calendar = Calendar.getInstance();
		// The picker opens on the current birthday if there is one; otherwise it opens on today's
		// month and day twenty years back.
		if(StringUtil.isNotEmpty(birthdayTextView.getText().toString())){
			calendar.setTime(DatetimeUtil.parseDate(birthdayTextView.getText().toString()));
		}else{
			calendar.set(calendar.get(Calendar.YEAR) - 20, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		}

		DatePickerDialog datePickerDialog = new DatePickerDialog(UserInfoUpdateScreen.this, dateListener, calendar
				.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());//取消未来时间  
		datePickerDialog.show();
	}

	public void onClickGender(View view){
		// Moving focus first lets a pending name or nickname edit save before the wheel opens.
		removeEditFocus();

		showGenderOnWheel();

		wheelGridLayout.setVisibility(View.VISIBLE);
		// The barcode row stays unclickable while the wheel is up; onClickYes and onClickNo turn
		// it back on.
		barcodeLayout.setClickable(false);
	}

	/** Puts the wheel on the gender that the screen shows, which doSave and doSuccess read back. */
	private void showGenderOnWheel(){
		String gender = genderTextView.getText().toString();
		genderWheelView.setCurrentItem("男".equals(gender) ? 2 :"女".equals(gender) ? 1 : 0);
	}

	public void onClickYes(View view){
		// Writes the label at the wheel position. The watcher on the gender field then saves, and
		// doSave reads the same wheel position for the code.
		genderTextView.setText(gender[genderWheelView.getCurrentItem()]);
		
		wheelGridLayout.setVisibility(View.GONE);
		barcodeLayout.setClickable(true);
	}
	public void onClickNo(View view){
		// A cancelled turn of the wheel is not kept.
		showGenderOnWheel();
		wheelGridLayout.setVisibility(View.GONE);
		barcodeLayout.setClickable(true);
	}
	public void onClickAddress(View view){
		removeEditFocus();

		Intent intent = new Intent(this, SelectProvinceScreen.class);
		intent.putExtra("type", "CITY");
		// Results from the city screen come back in the SELECT_CITY_REQUEST branch of
		// onActivityResult.
		intent.putExtra("return", "com.seldelor.patients.activity.UserInfoScreen");
		startActivityForResult(intent, SELECT_CITY_REQUEST);
	}
	
	private void doSave(){
		// A failed check shows a toast and stops. Having no network stops silently.
		if(!validate()){
			return;
		}
		if(! NetworkUtil.isNetworkAvailable(this)){
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("nickname", nickTextView.getText().toString());
		params.put("realname", nameTextView.getText().toString());
		// The gender code comes from the wheel position, not the text; showGenderOnWheel and
		// onClickYes keep the two aligned.
		params.put("gender", genderCode[genderWheelView.getCurrentItem()]);
		params.put("birthday", birthdayTextView.getText().toString());
		// Province and city go as codes, never as titles.
		params.put("province", provinceCode);
		
		params.put("city", cityCode);
		TimeConsumingTask task = new TimeConsumingTask(this);
		task.execute(ServiceConstants.BASEURL + ServiceConstants.POST_UPDATE_USER_INFO, params, "正在保存...", "POST");
	}
	
	private boolean validate(){
		if(StringUtil.isEmpty(nameTextView.getText().toString())){
			Toast.makeText(this, getText(R.string.validate_name), Toast.LENGTH_LONG).show();
			return false;
		}
		// A one-character name passes the empty check above but is rejected here.
		if(nameTextView.getText().toString().length() < 2){
			Toast.makeText(this, getText(R.string.validate_name_length), Toast.LENGTH_LONG).show();
			return false;
		}
		if(StringUtil.isEmpty(genderTextView.getText().toString())){
			Toast.makeText(this, getText(R.string.validate_gender), Toast.LENGTH_LONG).show();
			return false;
		}

		if(StringUtil.isEmpty(birthdayTextView.getText().toString())){
			Toast.makeText(this, getText(R.string.validate_birthday), Toast.LENGTH_LONG).show();
			return false;
		}

		// The address needs both codes and a non-empty shown text.
		if(StringUtil.isEmpty(provinceCode) || StringUtil.isEmpty(cityCode) || StringUtil.isEmpty(addressTextView.getText().toString())){
			Toast.makeText(this, getText(R.string.validate_address), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	
	@Override
	protected void doSuccess(Object obj){
		JSONObject jsonObject = (JSONObject) obj;
		// A response with a non-null "head" is taken as the result of an image upload; any other
		// response is taken as a profile save.
		if(! jsonObject.isNull("head")){
			ApplicationConstants.getInstant(this);
			try {
				UserInfo userInfo = ApplicationConstants.getUserInfo();
				userInfo.setHead(jsonObject.getString("head"));
				ApplicationConstants.setUserInfo(userInfo);
				
				// The cropped bitmap is shown only after the server returns the new head, and the
				// image menu is closed then.
				if(compressBitmap != null){
					closeShader();
					setClickable(true);
					imageView.setImageBitmap(compressBitmap);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			// Commits the saved field values into the cached UserInfo and moves the userName and
			// nick baselines forward.
			ApplicationConstants.getInstant(this);
			userName = nameTextView.getText().toString();
			nick = nickTextView.getText().toString();
			UserInfo userInfo = ApplicationConstants.getUserInfo();
			userInfo.setRealName(userName);
			userInfo.setNickName(nick);
			userInfo.setGender(genderCode[genderWheelView.getCurrentItem()]);
			userInfo.setBirthday(birthdayTextView.getText().toString());
			// Updates the existing location objects in place, so the cached user must already have
			// a location.
			userInfo.getLocation().getProvince().setCode(provinceCode);
			userInfo.getLocation().getProvince().setTitle(province);
			userInfo.getLocation().getCity().setCode(cityCode);
			userInfo.getLocation().getCity().setTitle(city);
			ApplicationConstants.setUserInfo(userInfo);
		}
	}

	@Override
	protected void doFailed(Object obj){
		super.doFailed(obj);
		// Only the name and nickname fall back to their last saved values; the other fields keep
		// what was entered.
		nameTextView.setText(userName);
		nickTextView.setText(nick);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored entirely, and super is called only for OK
		// results.
		if (resultCode == RESULT_OK) {
			Uri uri;
			switch (requestCode) {
			// A gallery pick and a camera shot both go to the crop screen; the crop result then
			// goes to saveHeaderImage.
			case IMAGE_REQUEST_CODE:
				uri = data.getData();
				startPhotoZoom(uri);
				break;
			case CAMERA_REQUEST_CODE:
				// The camera wrote its picture to tempFile, which was set just before it launched.
				uri = Uri.fromFile(new File(tempFile));
				startPhotoZoom(uri);
				break;
			case RESULT_REQUEST_CODE:
				closeShader();
				setClickable(true);
				// The result screen returns the bitmap under the "bitmap" key.
				imageView.setImageBitmap((Bitmap) data.getExtras().getParcelable("bitmap"));
				break;
			case CROP_REQUEST_CODE:
				saveHeaderImage(data);
				break;
			case SELECT_CITY_REQUEST:
				province = data.getStringExtra("province");
				provinceCode = data.getStringExtra("provinceCode");
				city = data.getStringExtra("city");
				cityCode = data.getStringExtra("cityCode");
				// Setting the text fires the watcher, which saves the new province and city codes.
				addressTextView.setText(province + " " + city);
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void showShader(){
		// A new menu view is inflated on each call and added to the root layout. onClickImage
		// calls closeShader first, so the previous menu is removed before another is added.
		menuView = getLayoutInflater().inflate(R.layout.menu_button, null);
		Button button_camera = (Button) menuView.findViewById(R.id.menu_item_camera);
		button_camera.setText(getText(R.string.menu_camera));
		Button button_photo = (Button) menuView.findViewById(R.id.menu_item_photo);
		button_photo.setText(getText(R.string.menu_photo));
		layout.addView(menuView);
		setClickable(false);
	}
	
	public void closeShader(){
		layout.removeView(menuView);
		setClickable(true);
	}

	public void onClickCamera(View view){
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		tempFile = TakePicUtil.getLocalImgPath(this);
		// EXTRA_OUTPUT is set only when SDcardUtil reports a card.
		if (SDcardUtil.hasSDcard()) {
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempFile)));
		}
		startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
	}
	
	public void onClickPhoto(View view){
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, IMAGE_REQUEST_CODE);
	}
	
	public void onClickCancel(View view){
		closeShader();
		setClickable(true);
	}
	
	private void setClickable(boolean isEnabled){
		imageView.setClickable(isEnabled);
		nameTextView.setClickable(isEnabled);
		nickTextView.setClickable(isEnabled);
	}

	public void onClickImage(View view){
		removeEditFocus();

		// Removing any open menu before showing a new one keeps a single menu attached.
		closeShader();
		showShader();
		flag = "image";
	}
	
	public void onClickBarcode(View view){
		Intent intent = new Intent(this, BarcodeCardScreen.class);
		startActivity(intent);
	}
	
	private void saveHeaderImage(Intent data){
		// The crop screen returns its bitmap inline under "data", because startPhotoZoom asks for
		// return-data.
		compressBitmap = (Bitmap) data.getExtras().getParcelable("data");
		if(compressBitmap != null){
			// The bitmap is turned into bytes and written to a file, which is posted under the
			// "file" key.
			File file = FileUtil.createFile(BitmapUtil.bitmap2Bytes(compressBitmap));
			//前置检验
			if(! NetworkUtil.isNetworkAvailable(this)){
				return;
			}
			Map<String, Object> params = new HashMap<String, Object>();
			ApplicationConstants.getInstant(this);
			params.put("file", file);
			TimeConsumingTask task = new TimeConsumingTask(this);
			task.execute(ServiceConstants.BASEURL + ServiceConstants.POST_UPDATE_USER_INFO, params, "正在上传...", "POST");
		}
	}
	
	private void previewImage(Intent data){
		if (data != null) {
			Intent intent = new Intent(this,ImagePreviewScreen.class);
			intent.putExtra("data", (Bitmap) data.getExtras().getParcelable("data"));
			intent.putExtra("return", "com.melraro.base.activity.UserInfoScreen");
			startActivityForResult(intent, RESULT_REQUEST_CODE);
		}
	}
	
	public void startPhotoZoom(Uri uri) {
		// Asks for a square 1:1 crop scaled to 320 by 320, with the bitmap returned inline rather
		// than as a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP_REQUEST_CODE);
	}

	public void onClickBlank(View view){
		// Tapping a blank area takes focus from the text fields, so pending name or nickname edits
		// are saved.
		removeEditFocus();
	}

	private void removeEditFocus(){
		// Moving focus to the root layout makes the name and nickname fields lose focus, which
		// runs their save check.
		layout.requestFocus();
	}
}
