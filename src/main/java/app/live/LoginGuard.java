/*
 * Checks the saved login flag and opens the login-mode chooser.
 */
package app.live;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.view.CustomToast;

/**
 * 登录检查
 */
public class LoginGuard {

    /**
     * 是否已登录（默认 SharedPreferences 的 login_state）；未登录且 showTip 时提示
     */
    public static boolean isLogin(Context context, boolean showTip) {
        // A missing flag counts as logged out.
        boolean login = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("login_state", false);
        if (!login && showTip) {
            CustomToast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
        }
        return login;
    }

    /**
     * 打开登录方式选择页
     */
    public static void goLogin(Context context, int flags) {
        Intent intent = new Intent(context, ChooseLoginModeActivity.class);
        // setFlags replaces the intent's flags; when the context is not an Activity,
        // FLAG_ACTIVITY_NEW_TASK must be among them or startActivity throws.
        intent.setFlags(flags);
        context.startActivity(intent);
    }
}
