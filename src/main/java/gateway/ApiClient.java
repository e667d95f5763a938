/*
 * Lazily builds one shared gateway client, configured with the fixed app key and secret, whose
 * host is taken from App.baseUrl. send hands requests to the SDK's asynchronous sender, and
 * readBody turns a response into text or an IOException.
 */
package gateway;

import android.net.Uri;

import com.alibaba.cloudapi.sdk.client.OkHttp3Client;
import com.alibaba.cloudapi.sdk.enums.Scheme;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.alibaba.cloudapi.sdk.model.HttpClientBuilderParams;
import com.prisavan.App;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 阿里云 API 网关客户端（App.useApiGateway 为 true 时使用），请求发到 App.baseUrl 的主机
 */
public class ApiClient extends OkHttp3Client {

    /** 网关应用的 AppKey / AppSecret（占位值） */
    private static final String APP_KEY = "GATEWAY_APP_KEY";
    private static final String APP_SECRET = "GATEWAY_APP_SECRET";

    private static ApiClient instance;

    private ApiClient() {
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            Uri uri = Uri.parse(App.baseUrl);
            HttpClientBuilderParams params = new HttpClientBuilderParams();
            params.setAppKey(APP_KEY);
            params.setAppSecret(APP_SECRET);
            params.setScheme(Scheme.HTTP);
            params.setHost(uri.getEncodedAuthority());
            instance = new ApiClient();
            instance.init(params);
        }
        return instance;
    }

    /**
     * 异步发送，结果交给 callback（在网络线程）
     */
    public void send(ApiRequest request, ApiCallback callback) {
        sendAsyncRequest(request, callback);
    }

    /**
     * 回答的正文文本；HTTP 状态不是 200 时抛出 IOException
     */
    public static String readBody(ApiResponse response, ApiRequest request) throws IOException {
        if (response.getCode() != 200) {
            throw new IOException(request.getPath() + " : " + response.getCode() + " " + response.getMessage());
        }
        byte[] body = response.getBody();
        // A 200 answer with no body yields an empty string rather than null.
        return body == null ? "" : new String(body, StandardCharsets.UTF_8);
    }
}
