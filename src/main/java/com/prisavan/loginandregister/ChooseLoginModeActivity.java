package com.prisavan.loginandregister;

import com.prisavan.activities.BaseActivity;

/**
 * 选择登录方式
 */
public class ChooseLoginModeActivity extends BaseActivity {
}
