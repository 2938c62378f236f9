/*
 * A ListView that measures itself tall enough to show every row and ends with a tappable footer.
 * Tapping the footer swaps it for a loading footer and asks the registered listener for more data;
 * reInit restores a fresh tappable footer, and disableLoadMore removes both.
 */
package cn.raltazo.icareclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.raltazo.icareclient.R;

public class MyLoadMoreListView extends ListView {
	private Context context;
	private LayoutInflater mInflater;
	private RelativeLayout mFooterView;
	private RelativeLayout mLoading;
	OnLoadMoreListener onLoadMoreListener;
	View loadmoreView;

	public interface OnLoadMoreListener {
		void loadData();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 以最大高度测量，显示全部条目
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	public MyLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context);
	}

	@SuppressWarnings("InflateParams")
	private void init(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 底部视图
		mFooterView = (RelativeLayout) mInflater.inflate(
				R.layout.footer_comment_loadmore, this, false);
		mLoading = (RelativeLayout) mInflater.inflate(
				R.layout.common_load_more_footer, this, false);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyLoadMoreListView.this.removeFooterView(mFooterView);
				MyLoadMoreListView.this.addFooterView(mLoading);
				// setOnLoadMoreListener must be called before the first tap, since the listener
				// field is used here without a check.
				onLoadMoreListener.loadData();
			}
		});
		this.addFooterView(mFooterView);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	public void reInit() {
		this.removeFooterView(mFooterView);
		this.removeFooterView(mLoading);
		// init inflates new footer views, replacing the old references, and adds the new clickable
		// one.
		init(context);
	}

	public void disableLoadMore() {
		this.removeFooterView(mFooterView);
		this.removeFooterView(mLoading);
	}
}
