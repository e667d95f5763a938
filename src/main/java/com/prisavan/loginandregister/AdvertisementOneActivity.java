/*
 * Splash advertisement screen driven by its launching intent, which carries an optional
 * serializable banner and an act string. If the banner has at least one item, the first item's
 * image loads through the app's image loader and the next screen opens after SHOW_TIME
 * milliseconds; otherwise it opens with no delay. openNextPage picks the target from act and then
 * finishes this activity.
 */
package com.prisavan.loginandregister;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SelectExaminActivity;
import com.prisavan.bean.ADMData;

/**
 * 开屏广告：有广告时显示第一张图片几秒，然后按"act"打开下一个页面
 */
public class AdvertisementOneActivity extends BaseActivity {

    /**
     * 广告图片显示的时间
     */
    private static final long SHOW_TIME = 3000;

    private final Handler delayHandler = new Handler();

    private final Runnable openNext = new Runnable() {
        @Override
        public void run() {
            openNextPage();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_advertisement_one);
        ADMData banner = (ADMData) getIntent().getSerializableExtra("banner");
        // A missing or empty banner keeps delay at 0, yet the runnable is still posted, so the
        // next page opens after onCreate returns.
        long delay = 0;
        if (banner != null && banner.getList() != null && banner.getList().size() > 0) {
            NetworkImageView imageView = findViewById(R.id.ad_iv);
            imageView.setImageUrl(banner.getList().get(0).getImg(), App.imageLoader);
            delay = SHOW_TIME;
        }
        delayHandler.postDelayed(openNext, delay);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending runnable stops a destroyed splash from starting the next screen.
        delayHandler.removeCallbacks(openNext);
        super.onDestroy();
    }

    /**
     * "main": 首页(带上课程)，"login": 选择登录方式，"selectExamin": 选择考试
     */
    private void openNextPage() {
        String act = getIntent().getStringExtra("act");
        Intent intent = null;
        if ("main".equals(act)) {
            intent = new Intent(this, MainActivity.class);
            // Forwards the caller's homeSelectCourse extra unchanged to the main screen.
            intent.putExtra("homeSelectCourse", getIntent().getSerializableExtra("homeSelectCourse"));
        } else if ("login".equals(act)) {
            intent = new Intent(this, ChooseLoginModeActivity.class);
        } else if ("selectExamin".equals(act)) {
            intent = new Intent(this, SelectExaminActivity.class);
        }
        // An unknown or missing act starts nothing; the splash still closes.
        if (intent != null) {
            startActivity(intent);
        }
        finish();
    }
}
