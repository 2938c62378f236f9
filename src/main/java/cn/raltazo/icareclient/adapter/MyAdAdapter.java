/*
 * Pages a list of AD items as image views, building every page view in advance. init inflates one
 * item_ad view per item, starts a Fresco load of its URL, and keeps the views in a list indexed by
 * page position. instantiateItem attaches the prebuilt view, gives it fixed layout params and
 * passes it to the subclass's convert. destroyItem only detaches it, so the same view is reused
 * when the page comes back.
 */
package cn.raltazo.icareclient.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.util.FresoLoaderHelper;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.LinkedList;
import java.util.List;

// 图片pageAdapter
public abstract class MyAdAdapter<T extends AD> extends PagerAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * One view per item, in the same order as mList; getCount reads its size.
	 */
	private LinkedList<View> mViews;
	private List<T> mList; // 传进来的数据
	public MyAdAdapter(Context context, List<T> list) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		mList = list;
		init();
	}
	public void setItems(List<T> items){
		mList = items;
		init();
		// init has to run before the notify so that getCount already reports the new number of
		// views.
		notifyDataSetChanged();
	}
	/**
	 * A null list returns early and leaves the existing views unchanged.
	 */
	public void init(){
		if (mList == null)
			return;
		mViews = new LinkedList<View>();
		for (T item : mList) {
			View view = View.inflate(mContext, R.layout.item_ad, null);
			SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.img_item);
			String url = item.getImageUrl();
			FresoLoaderHelper.load(url, imageView);
			mViews.add(view);
		}
	}
	public abstract void convert(View convertView, int position);
	@Override
	public int getCount() {
		return mViews.size();
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity check is enough.
		return view == object;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Views are reused from mViews rather than inflated per page.
		View view = mViews.get(position);
		container.addView(view);
        ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
        // Every page gets a fixed size of 200 by 120 pixels.
        lp.width = 200;
        lp.height = 120;
        view.setLayoutParams(lp);
		// Called each time a page is attached, after it has been added to the container, so
		// subclasses can bind per-position behavior.
		convert(view, position);
		return view;
	}
}
