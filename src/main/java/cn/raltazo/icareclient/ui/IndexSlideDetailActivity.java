/*
 * Shows a slide's detail page in a WebView. The slide arrives as JSON in the Extra_Slide intent
 * extra; its id is sent to HttpAPI.IndexSlideDetail without cache, and the reply's title becomes
 * the screen title while its detail value is loaded as a URL. Pull-to-refresh repeats that
 * request, and the refresh spinner follows page loading rather than the request itself. Pulling is
 * allowed only while the app bar is fully expanded.
 */
package cn.raltazo.icareclient.ui;

import android.graphics.Bitmap;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.base.BaseSwipeBackFragmentActivity;
import cn.raltazo.icareclient.bean.SlideBean;
import cn.raltazo.icareclient.bean.SlideDetailBean;
import cn.raltazo.icareclient.http.ApiRequester;
import cn.raltazo.icareclient.http.CachePolicy;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.http.HttpHandlerFactory;
import cn.raltazo.icareclient.http.Response;
import cn.raltazo.icareclient.util.Util;

import com.loopj.android.http.RequestParams;
import com.marshalchen.ultimaterecyclerview.ui.VerticalSwipeRefreshLayout;

public class IndexSlideDetailActivity extends BaseSwipeBackFragmentActivity {

    /**
     * Intent extra key under which callers pass the slide as JSON.
     */
    public static String Extra_Slide = "extra_slide";

    private SlideBean slideBean;
    private SlideDetailBean slideDetailBean;
    private WebView webview;
    private VerticalSwipeRefreshLayout swipe;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_index_slide_detail;
    }

    @Override
    protected void init() {
        setIvLeftOpt(R.drawable.my_backoff);
        setLeftOptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The option button only switches its icon to the highlighted drawable; nothing is sent or
        // stored.
        setOptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIvOpt(R.drawable.home_collect_light);
            }
        });

        slideBean = Util.fromJson(getIntent().getStringExtra(Extra_Slide), SlideBean.class);
        swipe = findView(R.id.swipe);
        swipe.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        webview = findView(R.id.webView);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDefaultTextEncodingName("UTF-8");
        // An empty WebChromeClient keeps the default behaviour for dialogs and progress.
        webview.setWebChromeClient(new WebChromeClient() {});
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Posting to the view's queue runs setRefreshing on the UI thread after pending
                // layout; onPageFinished turns the spinner off again.
                swipe.post(new Runnable() {
                    @Override
                    public void run() {
                        swipe.setRefreshing(true);
                    }
                });

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                swipe.setRefreshing(false);
            }
        });

        RequestParams params = new RequestParams();
        params.put("id", slideBean.getId());

        ApiRequester.get(mContext, HttpAPI.IndexSlideDetail, params, HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {
            @Override
            public void ondo(Response response) {
                slideDetailBean = Util.fromJson(response.data, SlideDetailBean.class);
                setTitle(slideDetailBean.getTitle());
                // The detail field is used as a URL, so the page content comes from that address,
                // not from the JSON reply.
                webview.loadUrl(slideDetailBean.getDetail());
            }
        }));

        // The refresh repeats the initial request; the spinner it starts stops only when the
        // reloaded page reports onPageFinished.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RequestParams params = new RequestParams();
                params.put("id", slideBean.getId());
                ApiRequester.get(mContext, HttpAPI.IndexSlideDetail, params, HttpHandlerFactory.newInstance(mContext, CachePolicy.POLICY_NOCACHE, new HttpHandlerFactory.AbsHttpHandlerMethod() {
                    @Override
                    public void ondo(Response response) {
                        slideDetailBean = Util.fromJson(response.data, SlideDetailBean.class);
                        setTitle(slideDetailBean.getTitle());
                        webview.loadUrl(slideDetailBean.getDetail());
                    }
                }));
            }
        });

        final AppBarLayout appbar = findView(R.id.appbar);
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // Offset 0 means the app bar is fully expanded; at any other offset pulling down
                // scrolls the page instead of refreshing.
                if (offset == 0) {
                    swipe.setEnabled(true);
                } else {
                    swipe.setEnabled(false);
                }
            }
        });
    }
}
