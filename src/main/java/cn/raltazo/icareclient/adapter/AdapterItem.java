/*
 * Supplies a layout resource and fills a ViewHolder from one item at a position.
 */
package cn.raltazo.icareclient.adapter;

import android.support.annotation.LayoutRes;

public interface AdapterItem<T extends AdapterModel> {

	@LayoutRes
	int getLayoutResId();

	void initViews(ViewHolder convertViewHolder, T item, int position);
}
