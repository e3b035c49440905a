package com.melraro.base.activity.base;

import android.app.TabActivity;
import android.view.View;
import android.widget.TextView;

import com.melraro.base.R;
import com.melraro.base.application.ApplicationConstants;
import com.melraro.base.database.MessageManager;
import com.melraro.base.model.UserInfo;
import com.melraro.base.model.socket.SocketContent;

public class BaseTabActivity extends TabActivity {

    /**
     * Shows the signed-in user's unread message count on menu_message_count, when the layout
     * has that view: the sum over the conversations (one per peer) of each peer's unread count.
     */
    public void doRefresh() {
        TextView countView = (TextView) findViewById(R.id.menu_message_count);
        if (countView == null) {
            return;
        }
        ApplicationConstants.getInstant(this);
        UserInfo user = ApplicationConstants.getUserInfo();
        int count = 0;
        if (user != null) {
            String uid = user.getUserId();
            for (SocketContent message : MessageManager.listMessage(this, uid)) {
                count += MessageManager.countUnRead(this, uid, message.getPeer_uid());
            }
        }
        if (count > 0) {
            countView.setText(String.valueOf(count));
            countView.setVisibility(View.VISIBLE);
        } else {
            countView.setVisibility(View.GONE);
        }
    }
}
