package cn.raltazo.icareclient.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Holds one row view and caches the child views looked up in it; serves the rows of both
 * CommonAdapter (ListView) and CommonRcvAdapter (RecyclerView).
 */
public class ViewHolder extends RecyclerView.ViewHolder {

	private final SparseArray<View> mViews = new SparseArray<>();

	/** The item that binds this row, and its data type; set by the adapters. */
	AdapterItem item;
	/**
	 * CommonAdapter compares this with equals to decide whether a recycled row can be reused.
	 */
	Object type;

	public ViewHolder(View itemView) {
		super(itemView);
	}

	/**
	 * @return the child view with this id, looked up once
	 */
	public View getView(int id) {
		View view = mViews.get(id);
		if (view == null) {
			view = itemView.findViewById(id);
			// A missing id is cached as null, which counts as not cached, so it is looked up again
			// on each call.
			mViews.put(id, view);
		}
		return view;
	}

	public View getConvertView() {
		return itemView;
	}
}
