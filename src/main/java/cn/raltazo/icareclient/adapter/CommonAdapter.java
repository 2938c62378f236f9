package cn.raltazo.icareclient.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView adapter over AdapterModel data: each row is built by the AdapterItem that
 * initItemView gives for the row's data type.
 */
public abstract class CommonAdapter<T extends AdapterModel> extends BaseAdapter {

	/**
	 * Null stands for an empty list: getCount then returns 0, so no row is asked for.
	 */
	private List<T> mData;

	public CommonAdapter(List<T> data) {
		mData = data;
	}

	/**
	 * @param type the row's getDataType(), may be null
	 */
	protected abstract AdapterItem<T> initItemView(Object type);

	public void updateData(List<T> data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T model = mData.get(position);
		Object type = model.getDataType();
		ViewHolder holder = null;
		// A view with no tag, or a tag of another kind, was not built here and is not reused.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		}
		// a recycled row of another data type is not reused
		if (holder == null || !(type == null ? holder.type == null : type.equals(holder.type))) {
			AdapterItem<T> item = initItemView(type);
			View view = LayoutInflater.from(parent.getContext())
					.inflate(item.getLayoutResId(), parent, false);
			holder = new ViewHolder(view);
			holder.item = item;
			holder.type = type;
			view.setTag(holder);
		}
		// Runs for new and recycled rows alike, so the item must set every view it shows, or old
		// values stay.
		holder.item.initViews(holder, model, position);
		return holder.getConvertView();
	}
}
