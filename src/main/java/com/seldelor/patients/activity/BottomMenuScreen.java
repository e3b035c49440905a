/*
 * Startup first checks for a stored token and leaves for LoginScreen when it is empty. Otherwise
 * it inflates the layout, keeps the all button and adds the two tabs. Each resume runs the base
 * class's doRefresh. Child screens may register an EventHandler and toggle the button's
 * visibility.
 */
package com.seldelor.patients.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.seldelor.patients.R;
import com.melraro.base.activity.LoginScreen;
import com.melraro.base.activity.base.BaseTabActivity;
import com.melraro.base.application.ApplicationConstants;
import com.melraro.base.utils.StringUtil;

/**
 * The launcher: a tab screen holding BookScreen and MessageScreen. Without a token it sends the
 * user to LoginScreen instead.
 */
public class BottomMenuScreen extends BaseTabActivity {

    /** What the "全部" button does; BookScreen clears its filters. */
    public interface EventHandler {
        void doAction();
    }

    private EventHandler eventHandler;

    private View allButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the shared constants with this context before the token is read.
        ApplicationConstants.getInstant(this);
        if (StringUtil.isEmpty(ApplicationConstants.getToken())) {
            startActivity(new Intent(this, LoginScreen.class));
            finish();
            // Returning here skips the layout, so allButton stays null.
            return;
        }
        setContentView(R.layout.bottom_menu);
        allButton = findViewById(R.id.menu_all);

        TabHost tabHost = getTabHost();
        tabHost.addTab(tabHost.newTabSpec("book")
                .setIndicator(getText(R.string.tab_book))
                .setContent(new Intent(this, BookScreen.class)));
        tabHost.addTab(tabHost.newTabSpec("message")
                .setIndicator(getText(R.string.tab_message))
                .setContent(new Intent(this, MessageScreen.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        doRefresh();
    }

    public void setEventHandler(EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void setAllVisibility(int visibility) {
        // Guards calls made while allButton is still null, as after the early return.
        if (allButton != null) {
            allButton.setVisibility(visibility);
        }
    }

    public void onClickAll(View view) {
        // With no handler set, a click does nothing.
        if (eventHandler != null) {
            eventHandler.doAction();
        }
    }
}
