/*
 * Builds a titleless dialog that shows a remote ad image: tapping the image opens
 * AdvertisementActivity with the ad's link and title and closes the dialog, while the close icon
 * only closes it. The constructor sets everything up but does not show the dialog, so the caller
 * still has to call show().
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.AdvertisementActivity;

/**
 * 首页弹窗广告：点击图片打开广告页面，点击关闭按钮关闭
 */
public class AdDialog extends Dialog {

    public AdDialog(final Activity activity, String img, final String link, final String title) {
        super(activity);
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ad);
        NetworkImageView imageView = findViewById(R.id.ad_iv);
        imageView.setImageUrl(img, App.imageLoader);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AdvertisementActivity.class);
                intent.putExtra("link", link);
                intent.putExtra("title", title);
                intent.putExtra("state", "1");
                activity.startActivity(intent);
                dismiss();
            }
        });
        findViewById(R.id.ad_close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
