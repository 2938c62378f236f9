package cn.raltazo.icareclient.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * UltimateRecyclerView adapter over AdapterModel data: each row is built by the AdapterItem that
 * initItemView gives for the row's data type. Positions given to items and listeners are data
 * positions, not counting the list's header.
 */
public abstract class CommonRcvAdapter<T extends AdapterModel> extends UltimateViewAdapter<ViewHolder> {

	/** The library's view types are 0 (rows), 1 (header), 2 and 3 (load-more footer). */
	private static final int LIBRARY_TYPES = 3;

	private List<T> mData;
	/** Data types in order of first use; the first maps to view type 0, the next to 4, 5... */
	private final List<Object> mTypes = new ArrayList<>();
	private OnItemClickListener mOnItemClickListener;
	private OnItemLongClickListener mOnItemLongClickListener;

	public interface OnItemClickListener {
		void onItemClick(View view, int position, Object model);
	}

	public interface OnItemLongClickListener {
		void onItemLongClick(View view, int position, Object model);
	}

	public CommonRcvAdapter(List<T> data) {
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

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		mOnItemLongClickListener = listener;
	}

	@Override
	public int getAdapterItemCount() {
		return mData == null ? 0 : mData.size();
	}

	private int headerCount() {
		// customHeaderView is the library's header; when it is set it takes adapter position 0 and
		// shifts every data row by one.
		return customHeaderView == null ? 0 : 1;
	}

	/**
	 * @return the data position of an adapter position, or -1 for the header and footer
	 */
	private int dataPosition(int adapterPosition) {
		int position = adapterPosition - headerCount();
		return position >= 0 && position < getAdapterItemCount() ? position : -1;
	}

	@Override
	public int getItemViewType(int position) {
		int viewType = super.getItemViewType(position);
		if (viewType != 0) {
			return viewType;
		}
		// Only data rows reach here, so subtracting the header gives a data index.
		Object type = mData.get(position - headerCount()).getDataType();
		// indexOf compares with equals and accepts null, so the null type of single-layout beans
		// gets a slot too.
		int index = mTypes.indexOf(type);
		if (index < 0) {
			// Types are never removed, so a view type stays tied to the same data type for the
			// adapter's life, even across updateData.
			mTypes.add(type);
			index = mTypes.size() - 1;
		}
		// The first type seen maps to 0, the library's row type; index 1 maps to 4 and index 2 to
		// 5, skipping 1 to 3.
		return index == 0 ? 0 : index + LIBRARY_TYPES;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType > LIBRARY_TYPES) {
			// Undoes the mapping: view type 4 gives mTypes index 1.
			return createItemHolder(parent, mTypes.get(viewType - LIBRARY_TYPES));
		}
		return super.onCreateViewHolder(parent, viewType);
	}

	/**
	 * Rows of the first data type (view type 0).
	 */
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent) {
		// getItemViewType has always run before a holder is created, so index 0 is filled by now.
		return createItemHolder(parent, mTypes.get(0));
	}

	private ViewHolder createItemHolder(ViewGroup parent, Object type) {
		AdapterItem<T> item = initItemView(type);
		View view = LayoutInflater.from(parent.getContext())
				.inflate(item.getLayoutResId(), parent, false);
		final ViewHolder holder = new ViewHolder(view);
		holder.item = item;
		holder.type = type;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The layout position counts the header; dataPosition turns it into a data index,
				// or -1 on the header or footer, where the click is ignored.
				int position = dataPosition(holder.getLayoutPosition());
				if (mOnItemClickListener != null && position >= 0) {
					mOnItemClickListener.onItemClick(v, position, mData.get(position));
				}
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				int position = dataPosition(holder.getLayoutPosition());
				if (mOnItemLongClickListener == null || position < 0) {
					// Returning false leaves the long press unconsumed.
					return false;
				}
				mOnItemLongClickListener.onItemLongClick(v, position, mData.get(position));
				return true;
			}
		});
		return holder;
	}

	/**
	 * Holder of the library's header and load-more footer views.
	 */
	@Override
	public ViewHolder getViewHolder(View view) {
		return new ViewHolder(view);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		int dataPosition = dataPosition(position);
		// Header and footer holders from getViewHolder have no item, so nothing is bound to them.
		if (holder.item != null && dataPosition >= 0) {
			holder.item.initViews(holder, mData.get(dataPosition), dataPosition);
		}
	}

	/** Sticky headers are not used. */
	@Override
	public long generateHeaderId(int position) {
		return -1;
	}

	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		return new ViewHolder(new View(parent.getContext()));
	}

	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
	}
}
