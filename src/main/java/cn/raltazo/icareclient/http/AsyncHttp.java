package cn.raltazo.icareclient.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * The app's one HTTP client.
 */
public class AsyncHttp {
    /**
     * The client's threads share one HttpContext, where HttpClient keeps the connection of the
     * request it sends; a request sent beside another could read that one's connection, already
     * given back, and fail. So each request has a context of its own over the shared one, whose
     * cookies it still uses.
     */
    public static AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                            String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // A BasicHttpContext with a parent reads missing attributes, such as the cookie store,
            // from the shared context but keeps its own writes.
            return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };

    /**
     * Sets handler.url before sending, so a successful reply can be cached under that URL's MD5.
     */
    public static RequestHandle get(Context context, String url, RequestParams params, JsonHttpHandler handler) {
        // the same full url ApiRequester builds to look the cache up
        handler.url = client.getUrlWithQueryString(false, url, params);
        return client.get(context, url, params, handler);
    }

    /**
     * Unlike get, sets no url for caching.
     */
    public static RequestHandle post(Context context, String url, RequestParams params, PostJsonHandle handler) {
        return client.post(context, url, params, handler);
    }
}
