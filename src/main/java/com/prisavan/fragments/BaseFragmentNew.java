/*
 * Base fragment that routes loading dialogs to the hosting BaseActivity, shows centred toasts and
 * sends form POSTs through HttpUtil tagged with the subclass name. A reply is parsed as JSON and
 * handed to onResponse, then onRequestDone runs even if parsing or onResponse threw. HTTP error
 * replies go to onRequestError with status and body text, and failures with no response go to
 * onRequestFailed. Subclasses override these hooks keyed by the taskcode they passed in; nothing
 * here dismisses the loading dialog.
 */
package com.prisavan.fragments;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.view.CustomToast;

import org.json.JSONObject;

import java.util.Map;

import app.live.HttpUtil;

/**
 * Fragment 基类：加载框、Toast 和网络请求
 */
public class BaseFragmentNew extends Fragment {

    protected Context context;
    protected Handler handler = new Handler(Looper.getMainLooper());
    /** 请求标签 */
    protected String requestTag = getClass().getSimpleName();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // context is set only here, so toasts and the default error hooks do nothing before
        // attachment.
        this.context = context;
    }

    /**
     * 加载框用所在页面（BaseActivity）的那一个
     */
    public void showLoading(boolean cancelable) {
        FragmentActivity activity = getActivity();
        // A host that is not a BaseActivity, or a null activity when detached, makes this a no-op.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoading(cancelable);
        }
    }

    public void dismissLoading() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissLoading();
        }
    }

    public void showToast(String text) {
        if (context != null) {
            CustomToast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 较长时间显示的提示
     */
    public void showMessage(String text) {
        if (context != null) {
            CustomToast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

    public void postRequest(String url, Map<String, String> params, int taskcode) {
        postRequest(url, params, taskcode, false, false);
    }

    /**
     * 表单请求：每个回答都交给 onResponse(JSONObject, taskcode)，然后 onRequestDone(taskcode)；
     * 服务器以 HTTP 错误回答时 onRequestError(taskcode, 状态码, 回答文本)，没有回答时 onRequestFailed(taskcode)
     *
     * @param showLoading 请求前显示加载框
     * @param cancelable  加载框能否取消
     */
    public void postRequest(String url, Map<String, String> params, final int taskcode,
                            boolean showLoading, boolean cancelable) {
        if (showLoading) {
            showLoading(cancelable);
        }
        // requestTag is the subclass's simple name, so every request from one fragment class
        // shares a tag.
        HttpUtil.post(context, requestTag, url, params, response -> {
            try {
                // Invalid JSON throws here; the same catch also swallows anything onResponse
                // throws, printing the stack trace.
                onResponse(new JSONObject(response), taskcode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after every successful HTTP reply, but never on the error path below.
            onRequestDone(taskcode);
        }, error -> {
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null) {
                // A missing body becomes an empty message; bytes decode with the platform default
                // charset.
                String msg = networkResponse.data == null ? "" : new String(networkResponse.data);
                onRequestError(taskcode, networkResponse.statusCode, msg);
            } else {
                onRequestFailed(taskcode);
            }
        });
    }

    /**
     * No-op by default; override to handle the parsed reply for each taskcode.
     */
    protected void onResponse(JSONObject obj, int taskcode) throws Exception {
    }

    protected void onRequestDone(int taskcode) {
    }

    /**
     * Used when no HTTP response arrived; shows the shared network error only while attached.
     */
    protected void onRequestFailed(int taskcode) {
        if (context != null) {
            BaseActivity.showNetworkError(context);
        }
    }

    /**
     * The default ignores status and msg and shows a generic unknown-error toast.
     */
    protected void onRequestError(int taskcode, int status, String msg) {
        if (context != null) {
            showToast(context.getString(R.string.unknown_error));
        }
    }
}
