/*
 * Opens a URL in a WebView under a toolbar titled from the intent. init reads EXTRA_TITLE and
 * EXTRA_URL, sets up the toolbar and back button, and initView applies shared WebView defaults,
 * installs a client that keeps navigation inside this view, and loads the URL.
 */
package cn.raltazo.icareclient.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.base.BaseSwipeBackFragmentActivity;
import cn.raltazo.icareclient.util.WebViewSettingUtils;

public class CommonWebViewActivity extends BaseSwipeBackFragmentActivity {


	public static final String EXTRA_TITLE="extra_title";
	public static final String EXTRA_URL="extra_url";

	private Toolbar toolbar;

	@Override
	protected void init() {

		String title=getIntent().getStringExtra(EXTRA_TITLE);
		String url=getIntent().getStringExtra(EXTRA_URL);

		toolbar = findView(R.id.toolbar);

		toolbar.setVisibility(View.VISIBLE);
		TextView titleTV=(TextView)toolbar.findViewById(R.id.tv_title);
		titleTV.setVisibility(View.VISIBLE);
		titleTV.setText(title);


		setSupportActionBar(toolbar);

		setIvLeftOpt(R.drawable.my_backoff);

		setLeftOptListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});


		initView(url);


	}

	@Override
	protected int getLayoutRes() {
		return R.layout.activity_common_web_view;
	}

	public void initView(String url) {

		WebView mWebView = aq.id(R.id.webView).getWebView();


		/*  Set some default settings for the WebView   */

		WebViewSettingUtils.setUpWebViewDefaults(mWebView);


		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// tel links are swallowed, everything else loads in this WebView
				if (!url.startsWith("tel")){
					view.loadUrl(url);
				}
				// Returning true tells the WebView the app handled the navigation, so a tel link
				// does nothing and other links load only through the loadUrl call above.
				return true;
			}
		});

		mWebView.loadUrl(url);

	}

	@Override
	protected boolean isApplyKitKatTranslucency() {
		return true;
	}
}
