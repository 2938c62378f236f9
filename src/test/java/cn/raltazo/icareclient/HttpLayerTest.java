/*
 * Exercises the request path every screen uses: ApiRequester.get sends a request, and a handler
 * from HttpHandlerFactory applies a CachePolicy and reports to a Recorder. The get helper builds
 * the params, sends the request and waits on the Recorder's finished flag. The tests check how
 * replies are split between ondo and onfail, that a held request still gets its reply, that cache
 * hits are keyed on the full URL, and that the net-error policy serves the cache only when
 * offline.
 */
package cn.raltazo.icareclient;

import android.content.Context;
import android.net.ConnectivityManager;

import com.loopj.android.http.RequestParams;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.raltazo.icareclient.http.ApiRequester;
import cn.raltazo.icareclient.http.AsyncHttp;
import cn.raltazo.icareclient.http.CachePolicy;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.http.HttpHandlerFactory;
import cn.raltazo.icareclient.http.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules of the HTTP layer every screen rests on, against the API stand-in. */
public class HttpLayerTest extends AppTestBase {

    /** Records what a request delivered. */
    static class Recorder extends HttpHandlerFactory.AbsHttpHandlerMethod {
        /**
         * Replies in arrival order; tests read index 0 as the first delivery.
         */
        final List<Response> done = new ArrayList<>();
        final List<Response> failed = new ArrayList<>();
        /**
         * Set by onFinish and polled through finished(), so the helpers wait for the end of a
         * request rather than for a particular outcome.
         */
        boolean finished;

        @Override
        public void ondo(Response response) {
            done.add(response);
        }

        @Override
        public void onfail(Response response) {
            failed.add(response);
        }

        @Override
        public void onFinish() {
            finished = true;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * keysAndValues alternates key and value, so ("page", "2") becomes page=2; an odd count throws
     * on keysAndValues[i + 1]. Returns only after onFinish, so failed requests return too.
     */
    private Recorder get(String url, CachePolicy policy, String... keysAndValues) throws Exception {
        final Recorder recorder = new Recorder();
        RequestParams params = new RequestParams();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // The policy-aware handler, not the recorder itself, decides which callbacks the recorder
        // receives.
        ApiRequester.get(context, url, params, HttpHandlerFactory.newInstance(context, policy, recorder));
        waitFor(finished(recorder));
        return recorder;
    }

    @Test
    public void statusZeroGoesToOnDoAndAnyOtherToOnFailWithItsInfo() throws Exception {
        Recorder ok = get(HttpAPI.IndexCity, CachePolicy.POLICY_NOCACHE);
        assertEquals(1, ok.done.size());
        assertTrue(ok.done.get(0).data.contains("广州市"));
        assertTrue(ok.failed.isEmpty());

        // An unknown token must be refused, and the refusal's info must also be shown as the
        // latest toast.
        Recorder refused = get(HttpAPI.UserBindMsg, CachePolicy.POLICY_NOCACHE, "token", "unknown");
        assertTrue(refused.done.isEmpty());
        assertEquals(1, refused.failed.size());
        String info = refused.failed.get(0).info;
        assertFalse(info.isEmpty());
        assertEquals(info, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRequestHeldUpWhileAnotherOneEndsStillGetsItsReply() throws Exception {
        final CountDownLatch slidesDone = new CountDownLatch(1);
        // Blocks the hotLine request's worker thread until the slides request has finished. The
        // five-second bound keeps a broken run from hanging the test.
        HttpRequestInterceptor holdHotline = new HttpRequestInterceptor() {
            @Override
            public void process(HttpRequest request, HttpContext httpContext) {
                if (request.getRequestLine().getUri().contains("hotLine")) {
                    try {
                        slidesDone.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag that await cleared.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        };
        DefaultHttpClient http = (DefaultHttpClient) AsyncHttp.client.getHttpClient();
        // Index 0 runs this interceptor before any others already on the shared client.
        http.addRequestInterceptor(holdHotline, 0);
        try {
            final Recorder hotline = new Recorder();
            final Recorder slides = new Recorder();
            ApiRequester.get(context, HttpAPI.IndexHotLine, new RequestParams(),
                    HttpHandlerFactory.newInstance(context, CachePolicy.POLICY_NOCACHE, hotline));
            ApiRequester.get(context, HttpAPI.IndexSlide, new RequestParams(),
                    HttpHandlerFactory.newInstance(context, CachePolicy.POLICY_NOCACHE, slides));
            // This order keeps hotline held for the whole slides request: countDown happens only
            // after slides has ended.
            waitFor(finished(slides));
            slidesDone.countDown();
            waitFor(finished(hotline));
            assertEquals(1, slides.done.size());
            assertEquals(1, hotline.done.size());
            assertTrue(hotline.failed.isEmpty());
        } finally {
            // The client is a shared static, so this removal is in finally; otherwise later
            // hotLine requests in other tests would be held too.
            http.removeRequestInterceptorByClass(holdHotline.getClass());
        }
    }

    private static Callable<Boolean> finished(final Recorder recorder) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recorder.finished;
            }
        };
    }

    @Test
    public void aCachedReplyIsServedFirstForTheSameFullUrl() throws Exception {
        // With no cached entry yet, the first delivery comes from the network.
        Recorder first = get(HttpAPI.IndexCity, CachePolicy.POLICY_CACHE_AndRefresh);
        assertFalse(first.done.get(0).isCache);

        Recorder again = get(HttpAPI.IndexCity, CachePolicy.POLICY_CACHE_AndRefresh);
        assertTrue(again.done.get(0).isCache);
        assertEquals(first.done.get(0).data, again.done.get(0).data);

        // The extra param changes the full URL, so there is no cached entry, and only one network
        // delivery reaches ondo.
        Recorder otherUrl = get(HttpAPI.IndexCity, CachePolicy.POLICY_CACHE_AndRefresh, "page", "2");
        assertEquals(1, otherUrl.done.size());
        assertFalse(otherUrl.done.get(0).isCache);
    }

    @Test
    public void theNetErrorPolicyServesTheCacheOnlyOffline() throws Exception {
        get(HttpAPI.IndexCity, CachePolicy.POLICY_ON_NET_ERROR);
        Recorder online = get(HttpAPI.IndexCity, CachePolicy.POLICY_ON_NET_ERROR);
        assertEquals(1, online.done.size());
        assertFalse(online.done.get(0).isCache);

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the client look offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        Recorder offline = get(HttpAPI.IndexCity, CachePolicy.POLICY_ON_NET_ERROR);
        assertEquals(1, offline.done.size());
        assertTrue(offline.done.get(0).isCache);
        assertEquals(online.done.get(0).data, offline.done.get(0).data);
        // Offline, ondo gets the cached copy and onfail still reports the network failure once.
        assertEquals(1, offline.failed.size());
    }
}
