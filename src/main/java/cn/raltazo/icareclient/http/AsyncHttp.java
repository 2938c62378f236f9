package cn.raltazo.icareclient.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

/**
 * The app's one HTTP client.
 */
public class AsyncHttp {
    public static AsyncHttpClient client = new AsyncHttpClient();

    public static RequestHandle get(Context context, String url, RequestParams params, JsonHttpHandler handler) {
        // the same full url ApiRequester builds to look the cache up
        handler.url = client.getUrlWithQueryString(false, url, params);
        return client.get(context, url, params, handler);
    }

    public static RequestHandle post(Context context, String url, RequestParams params, PostJsonHandle handler) {
        return client.post(context, url, params, handler);
    }
}
