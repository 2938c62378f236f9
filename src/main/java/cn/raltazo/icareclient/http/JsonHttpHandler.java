package cn.raltazo.icareclient.http;

import android.content.Context;

import cn.raltazo.icareclient.MyApplication;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * Handler of ApiRequester's GET requests: a reply with status 0 goes to onDo and is stored in the
 * cache (unless the policy is POLICY_NOCACHE); any other status, an HTTP failure or an unreadable
 * reply goes to onFail(Response).
 */
public class JsonHttpHandler extends TextHttpResponseHandler {
    /** Failure status that HttpHandlerFactory does not toast */
    static final int STATUS_QUIET = 800;

    private CachePolicy cachePolicy = CachePolicy.POLICY_NOCACHE;
    /** Whether ApiRequester delivered a cached reply before the request */
    private boolean cacheOk;
    /** Data of the cached reply delivered, if any */
    private String cachedData;
    private boolean finished;
    /** Full url with its query string, set by AsyncHttp.get; the cache key is its MD5 */
    String url;

    public JsonHttpHandler(Context context) {
    }

    public CachePolicy getCachePolicy() {
        return cachePolicy;
    }

    public void setCachePolicy(CachePolicy cachePolicy) {
        this.cachePolicy = cachePolicy;
    }

    /**
     * With a cached reply already shown, a network reply with the same data is not delivered
     * again and a failed request fails quietly.
     */
    public void setCacheOk(Boolean hasUsedCache) {
        cacheOk = hasUsedCache != null && hasUsedCache;
    }

    /**
     * Remembers a cached reply's data for the duplicate check in onSuccess; an override that skips
     * super loses it.
     */
    public void onDo(Response response) {
        if (response.isCache) {
            cachedData = response.data;
        }
    }

    public void onFail(Response response) {
    }

    /** No network: reported as a failure, then the request is finished. */
    public void onFail() {
        // Quiet only if a cached reply went through onDo; otherwise a normal error status.
        onFail(new Response(cachedData != null ? STATUS_QUIET : Response.STATUS_ERROR, "网络不可用，请检查网络设置"));
        // onFinish may already have run, so it is not called twice.
        if (!finished) {
            onFinish();
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        finished = true;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        Response response = new Response(responseString);
        // Non-zero statuses, -1 for an unreadable reply among them, go to onFail and are never
        // cached.
        if (response.getStatus() != 0) {
            onFail(response);
            return;
        }
        // Stored before the duplicate check, so the cache is refreshed even when the reply is not
        // delivered.
        if (cachePolicy != CachePolicy.POLICY_NOCACHE && url != null) {
            Cache cache = new Cache();
            cache.key = MD5.encryptMD5(url);
            cache.result = responseString;
            MyApplication.liteOrmDb.save(cache);
        }
        // data is never null, so equals cannot throw; a null cachedData never matches.
        if (cacheOk && response.data.equals(cachedData)) {
            return;
        }
        onDo(response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onFail(new Response(cacheOk ? STATUS_QUIET : Response.STATUS_ERROR, "网络请求失败，请稍后重试"));
    }
}
