/*
 * Signs the user in: onClickLogin checks the two fields and posts them to the login path through
 * TimeConsumingTask, and doSuccess stores the returned token and profile through
 * ApplicationConstants before BottomMenuScreen replaces this screen.
 */
package com.melraro.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melraro.base.R;
import com.melraro.base.activity.base.BaseActivity;
import com.melraro.base.application.ApplicationConstants;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.model.UserInfo;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.StringUtil;
import com.seldelor.patients.activity.BottomMenuScreen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginScreen extends BaseActivity {

    private EditText accountEditText = null;
    private EditText passwordEditText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // Loads the stored sign-in state, which also sets the preferences that setToken and
        // setUserInfo write to later in doSuccess.
        ApplicationConstants.getInstant(this);
        accountEditText = (EditText) findViewById(R.id.login_account);
        passwordEditText = (EditText) findViewById(R.id.login_password);
    }

    public void onClickLogin(View view) {
        // Only the account is trimmed; the password is sent exactly as typed, spaces included.
        String account = accountEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();
        // An empty field is reported and nothing is sent.
        if (StringUtil.isEmpty(account)) {
            showToast(getString(R.string.login_account_empty));
        } else if (StringUtil.isEmpty(password)) {
            showToast(getString(R.string.login_password_empty));
        } else if (NetworkUtil.isNetworkAvailable(this)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("account", account);
            params.put("password", password);
            TimeConsumingTask task = new TimeConsumingTask(this);
            // Sent as a form-encoded POST with a progress dialog; the reply lands in this screen's
            // doSuccess, doFailed or doError.
            task.execute(ServiceConstants.BASEURL + ServiceConstants.POST_LOGIN,
                    params, getString(R.string.login_loading), "POST");
        }
    }

    /**
     * Keeps the token and the profile, then opens the main tabs. A refused sign-in goes to
     * doFailed, whose toast shows the server's message.
     */
    @Override
    protected void doSuccess(Object obj) {
        JSONObject data = (JSONObject) obj;
        try {
            // The token is saved before the profile is parsed, so a reply with "token" but no
            // "userinfo" leaves the new token stored when doError runs.
            ApplicationConstants.setToken(data.getString("token"));
            ApplicationConstants.setUserInfo(UserInfo.fromJson(data
                    .getJSONObject("userinfo")));
        } catch (JSONException e) {
            e.printStackTrace();
            doError();
            return;
        }
        startActivity(new Intent(this, BottomMenuScreen.class));
        // Finishing removes the login screen, so Back from the tabs does not return to it.
        finish();
    }
}
