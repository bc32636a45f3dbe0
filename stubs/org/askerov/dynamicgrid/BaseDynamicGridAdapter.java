package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the dynamic grid library's base adapter, which no registry serves: only the
 * members this app calls. The adapter keeps its own copy of the items.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter {

	protected Context mContext;
	private final ArrayList<Object> mItems = new ArrayList<Object>();

	/**
	 * columnCount is ignored in this stub, unlike the library, which keeps it as the grid's column
	 * count.
	 */
	protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
		mContext = context;
		mItems.addAll(items);
	}

	public Context getContext() {
		return mContext;
	}

	public List<Object> getItems() {
		return mItems;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
