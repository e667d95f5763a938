/*
 * Sends form and JSON POST requests through one shared Volley RequestQueue. getRequestQueue keeps
 * the queue tied to an application context and rebuilds it when a different one arrives. The form
 * post decodes bodies by the response charset and tags each request, so Volley can find requests
 * by tag later; request and sendRequest are other names for it. The JSON post always uses App's
 * context, so App.onCreate must have run first.
 */
package app.live;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.prisavan.App;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Volley 网络请求：整个应用共用一个 RequestQueue
 */
public class HttpUtil {

    private static RequestQueue requestQueue;
    /**
     * The context the current queue was built with, compared by identity to notice a new
     * application context.
     */
    private static Context queueContext;

    /**
     * 应用的 RequestQueue（Volley.newRequestQueue(应用 Context)），每个 Application 一个
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        // Uses the application context when there is one, so the queue does not hold on to an
        // Activity.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (requestQueue == null || queueContext != appContext) {
            if (requestQueue != null) {
                // The old queue is stopped before it is replaced, so its dispatcher threads end.
                requestQueue.stop();
            }
            requestQueue = Volley.newRequestQueue(appContext);
            queueContext = appContext;
        }
        return requestQueue;
    }

    /**
     * 表单 POST，回答以文本交给 listener（在主线程）
     */
    public static void post(Context context, String tag, String url, final Map<String, String> params,
                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the request body; the map is captured by
                // reference, not copied.
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String text;
                try {
                    // 没有声明字符集时按 UTF-8 解码
                    text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // Falls back to the platform default charset if the named one is unknown.
                    text = new String(response.data);
                }
                // Cache headers are parsed so Volley can cache the answer as the server's headers
                // allow.
                return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        request.setTag(tag);
        getRequestQueue(context).add(request);
    }

    public static void request(Context context, String tag, String url, Map<String, String> params,
                               Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post(context, tag, url, params, listener, errorListener);
    }

    public static void sendRequest(Context context, String tag, String url, Map<String, String> params,
                                   Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post(context, tag, url, params, listener, errorListener);
    }

    /**
     * JSON 请求体的 POST；空回答解析失败时以
     * "org.json.JSONException: End of input at character 0 of " 交给 errorListener
     */
    public static void post(String url, JSONObject body, Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body, listener, errorListener);
        getRequestQueue(App.getAppContext()).add(request);
    }
}
