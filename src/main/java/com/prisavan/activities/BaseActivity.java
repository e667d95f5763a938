/*
 * Base for the page activities. It routes two main-thread Handlers to overridable hooks, keeps one
 * reusable loading dialog, builds common and confirm dialogs, shows short toasts, and posts form
 * requests through HttpUtil. onCreate calls checkLogin and onPostCreate calls onPostCreateHook, so
 * subclasses add behaviour by overriding these empty hooks. requestData reports to
 * handleResponse(JSONObject, int), onError and onFailure. postRequest reports to
 * handleResponse(String, int, Object) and shows its own toasts. onDestroy closes the loading
 * dialog before the activity is torn down.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.view.CommonDialog;
import com.prisavan.view.ConfirmDialog;
import com.prisavan.view.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import app.live.HttpUtil;

/**
 * 页面基类：两个 Handler、加载框、提示框、Toast 和网络请求
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Set to the activity itself, so lambdas and static helpers below can pass a Context without
     * writing BaseActivity.this.
     */
    protected Context context = this;
    /**
     * getClass() returns the runtime subclass, so a SignInActivity gets the tag "SignInActivity",
     * not "BaseActivity".
     */
    protected String tag = getClass().getSimpleName();
    /** 请求标签 */
    protected String requestTag = getClass().getSimpleName();

    /** 消息交给 handleMessage */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        // Bound to the main looper, so a handleMessage override runs on the UI thread whichever
        // thread sends the message.
        @Override
        public void handleMessage(Message msg) {
            BaseActivity.this.handleMessage(msg);
        }
    };

    /** 消息交给 handleCourseMessage */
    protected Handler uiHandler = new Handler(Looper.getMainLooper()) {
        // Same main-looper routing as handler, but to a separate hook, so a subclass can keep two
        // message streams apart.
        @Override
        public void handleMessage(Message msg) {
            handleCourseMessage(msg);
        }
    };

    /**
     * Stays null until the first showLoading, which creates it and then reuses it, so each
     * activity has at most one loading dialog.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and before any subclass code that follows its own
        // super.onCreate call.
        checkLogin();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onPostCreateHook();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy, so the dialog's window is not left attached to a
        // finished activity.
        dismissLoading();
        App.removeActivity(this);
        super.onDestroy();
    }

    /**
     * 检查登录，需要登录的页面覆盖
     */
    public void checkLogin() {
    }

    public void onPostCreateHook() {
    }

    protected void handleMessage(Message msg) {
    }

    protected void handleCourseMessage(Message msg) {
    }

    /**
     * 显示加载框（同一时间只有一个）
     */
    public void showLoading(boolean cancelable) {
        // The first call builds a dialog with no title whose only content is a spinning
        // ProgressBar.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(new ProgressBar(this));
        }
        // Cancelable is reapplied on every call, so a later call can switch the existing dialog
        // between closing on the back key and not; a touch outside never closes it.
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Skips show() when the dialog is already visible, so overlapping requests do not stack
        // dialogs.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        // Does nothing when showLoading was never called (the dialog is still null) or when the
        // dialog is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showProgress(boolean cancelable) {
        showLoading(cancelable);
    }

    public void dismissProgress() {
        dismissLoading();
    }

    /**
     * 不能取消的提示框，只能点按钮关闭
     */
    public void showDialog(String title, String message, String confirmText, CommonDialog.DialogButtonListener confirmListener,
                           String cancelText, CommonDialog.DialogButtonListener cancelListener) {
        showCommonDialog(title, message, confirmText, confirmListener, cancelText, cancelListener, false);
    }

    public void showAlertDialog(String title, String message, String confirmText, CommonDialog.DialogButtonListener confirmListener,
                                String cancelText, CommonDialog.DialogButtonListener cancelListener) {
        // Same as showDialog but cancelable, so the back key also closes it.
        showCommonDialog(title, message, confirmText, confirmListener, cancelText, cancelListener, true);
    }

    public void showConfirmDialog(String title, String message, String confirmText, CommonDialog.DialogButtonListener confirmListener,
                                  String cancelText, CommonDialog.DialogButtonListener cancelListener) {
        showCommonDialog(title, message, confirmText, confirmListener, cancelText, cancelListener, true);
    }

    public void showConfirmDialog(String title, String message, String confirmText, ConfirmDialog.DialogButtonListener confirmListener,
                                  String cancelText, ConfirmDialog.DialogButtonListener cancelListener, boolean cancelable) {
        // Uses ConfirmDialog with its own listener type instead of CommonDialog, and lets the
        // caller choose whether it is cancelable.
        ConfirmDialog dialog = new ConfirmDialog(this, title, message, confirmText, confirmListener, cancelText, cancelListener);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    private void showCommonDialog(String title, String message, String confirmText, CommonDialog.DialogButtonListener confirmListener,
                                  String cancelText, CommonDialog.DialogButtonListener cancelListener, boolean cancelable) {
        CommonDialog dialog = new CommonDialog(this, title, message, confirmText, confirmListener, cancelText, cancelListener);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public void showToast(int resId) {
        CustomToast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(CharSequence text) {
        CustomToast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public void showRequestError() {
        showNetworkError(context);
    }

    /**
     * Static, so code that holds only a Context can show the same network-error toast.
     */
    public static void showNetworkError(Context context) {
        CustomToast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
    }

    public void onRequestFailed() {
        showNetworkError(context);
    }

    /**
     * 表单请求：errcode 为 0 时 handleResponse(JSONObject, requestCode)，否则 onError(requestCode)；
     * 没有回答时 onFailure(requestCode)
     */
    public void requestData(String url, Map<String, String> params, final int requestCode) {
        // The success callback reaches handleResponse or onError and the error callback reaches
        // onFailure, so each callback ends in exactly one hook for this requestCode.
        HttpUtil.post(context, requestTag, url, params, response -> {
            JSONObject jsonObject;
            try {
                // A reply that is not JSON goes to onError, the same hook used for a server-side
                // error code.
                jsonObject = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
                onError(requestCode);
                return;
            }
            // optInt gives 0 when errcode is absent, so a reply of {} counts as success, while
            // {"errcode":3} goes to onError(requestCode).
            if (jsonObject.optInt("errcode") == 0) {
                handleResponse(jsonObject, requestCode);
            } else {
                onError(requestCode);
            }
        }, error -> onFailure(requestCode));
    }

    /**
     * Called only when errcode is 0; requestCode tells apart several requests made from the same
     * page.
     */
    protected void handleResponse(JSONObject response, int requestCode) {
    }

    protected void onError(int requestCode) {
    }

    protected void onFailure(int requestCode) {
    }

    /**
     * 表单请求：errcode 为 0 时 handleResponse(回答文本, requestCode, null)，否则提示 errmsg；
     * 没有回答时提示网络错误
     */
    public void postRequest(String url, Map<String, String> params, final int requestCode) {
        // Unlike requestData, failures here are reported with toasts and no subclass hook is
        // called.
        HttpUtil.post(context, requestTag, url, params, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optInt("errcode") == 0) {
                    // Passes the raw reply text, not the parsed object, with arg always null, so
                    // the subclass parses the JSON again.
                    handleResponse(response, requestCode, null);
                } else {
                    // Shows the server's errmsg; when that key is missing, optString gives "" and
                    // the toast has empty text.
                    showToast(jsonObject.optString("errmsg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> showRequestError());
    }

    /**
     * May throw; postRequest catches and prints whatever it throws.
     */
    protected void handleResponse(String reply, int requestCode, Object arg) throws Exception {
    }
}
