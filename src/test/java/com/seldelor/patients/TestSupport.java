package com.seldelor.patients;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melraro.base.application.ApplicationConstants;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.model.UserInfo;
import com.melraro.base.widgets.CustomerListView;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stub.server.StubServer;

/** Starts the server stand-in once per JVM, signs in, and waits for background work. */
public final class TestSupport {
    public static final String PATIENT = "13800000001";
    public static final String PATIENT_NO_PAY_PASSWORD = "13800000002";
    public static final String PATIENT_ONE_CASE = "13800000003";

    private TestSupport() {
    }

    /** The server runs once per JVM; the system property is the setting that ServiceConstants reads. */
    public static synchronized void startServer() throws Exception {
        if (System.getProperty("patients.baseurl") == null) {
            int port = new StubServer(0, new File("stubs/server-data.json")).start();
            System.setProperty("patients.baseurl", "http://127.0.0.1:" + port);
        }
    }

    /** Starts the server and keeps a signed-in session as LoginScreen does; returns the token. */
    public static String signIn(String account) throws Exception {
        startServer();
        JSONObject data = call(ServiceConstants.POST_LOGIN, "account=" + account + "&password=123456", null);
        Context context = RuntimeEnvironment.getApplication();
        ApplicationConstants.getInstant(context);
        ApplicationConstants.setToken(data.getString("token"));
        ApplicationConstants.setUserInfo(UserInfo.fromJson(data.getJSONObject("userinfo")));
        return data.getString("token");
    }

    /** Calls the server directly (GET when form is null) and returns the envelope's data. */
    public static JSONObject call(String path, String form, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ServiceConstants.BASEURL + path).openConnection();
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            JSONObject envelope = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return envelope.optJSONObject("data");
        }
    }

    public static String encode(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity that the given one started, or null. */
    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A pull-up with no network, then one with it, as the list's load listener hears them. */
    public static void pullUpOfflineThenOnline(CustomerListView list) {
        ConnectivityManager cm = list.getContext().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        CustomerListView.OnLoadListener load = ReflectionHelpers.getField(list, "loadListener");
        shadowOf(cm).setActiveNetworkInfo(null);
        load.onLoad();
        shadowOf(cm).setActiveNetworkInfo(online);
        load.onLoad();
    }

    /** Lays the list out so that its adapter's rows exist as child views. */
    public static ListView layout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** All the text that a view tree shows, one piece a line. */
    public static String shownText(View view) {
        StringBuilder b = new StringBuilder();
        collect(view, b);
        return b.toString();
    }

    private static void collect(View view, StringBuilder b) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            b.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), b);
            }
        }
    }
}
