// Stand-in: the real AddDoctorScreen lies outside this source; this one shows only the top bar.
package com.melraro.base.activity;

import android.os.Bundle;

import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;

public class AddDoctorScreen extends BaseNavigateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plain_screen);
    }
}
