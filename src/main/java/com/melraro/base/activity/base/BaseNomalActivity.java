package com.melraro.base.activity.base;

/**
 * A screen without the top bar.
 */
public class BaseNomalActivity extends BaseActivity {
}
