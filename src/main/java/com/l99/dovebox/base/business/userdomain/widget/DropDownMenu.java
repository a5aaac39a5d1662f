/*
 * Shows a PopupWindow holding a ListView whose adapter reads straight from a SparseArray of Menu
 * entries keyed by id. setItem, removeItem and removeAllItem change that array and then call
 * notifyDataSetChanged, so the list redraws from it. A tap looks the entry up by the same position
 * the adapter used and passes it to the one listener set through setOnDropDownMenuItemListener.
 */
package com.l99.dovebox.base.business.userdomain.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.l99.android.activities.R;

/**
 * A pop-up list of actions under an anchor view. Items are keyed by id, one per id, and listed in
 * id order; a tap hands the item to the listener.
 */
public class DropDownMenu extends PopupWindow implements AdapterView.OnItemClickListener {
	public static class Menu {
		public final int itemId;
		public final String text;

		Menu(int itemId, String text) {
			this.itemId = itemId;
			this.text = text;
		}
	}

	public interface OnDropDownMenuItemListener {
		void onDropDownMenuItemSelected(Menu menu);
	}

	/**
	 * SparseArray keeps its keys sorted, so valueAt(position) and keyAt(position) follow id order:
	 * ids 5, 2 and 9 added in that order list as 2, 5, 9.
	 */
	private final SparseArray<Menu> mItems = new SparseArray<Menu>();
	private final BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Menu getItem(int position) {
			return mItems.valueAt(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the item id, not the position.
			return mItems.keyAt(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is, and the inflated root is cast to TextView, so
			// item_drop_down_menu has to be a bare TextView.
			if (convertView == null)
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drop_down_menu, parent, false);
			((TextView) convertView).setText(getItem(position).text);
			return convertView;
		}
	};
	private OnDropDownMenuItemListener mListener;

	public DropDownMenu(Context context) {
		super(context);
		ListView list = new ListView(context);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		setContentView(list);
		// The width is 150 dp turned into pixels, for example 300 px at density 2.0; the cast
		// drops any fraction.
		setWidth((int) (150 * context.getResources().getDisplayMetrics().density));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drop_down_menu_bg));
		// Focusable and outside touchable, with the background set above, let the popup take key
		// events and close on a touch outside it.
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void setOnDropDownMenuItemListener(OnDropDownMenuItemListener listener) {
		mListener = listener;
	}

	/** Adds the item, or renames the one with this id. */
	public void setItem(String text, int id) {
		// put replaces any entry with the same id, so an id never appears twice. A new Menu is
		// made each time because its fields are final.
		mItems.put(id, new Menu(id, text));
		mAdapter.notifyDataSetChanged();
	}

	public void addItem(String text, int id) {
		// Same as setItem: an existing id is renamed rather than added a second time.
		setItem(text, id);
	}

	public void removeItem(int id) {
		// Removing an id that is not present changes nothing, but the list is still refreshed.
		mItems.remove(id);
		mAdapter.notifyDataSetChanged();
	}

	public void removeAllItem() {
		mItems.clear();
		mAdapter.notifyDataSetChanged();
	}

	public void showMenuAsAnchor(View anchor) {
		// The menu drops below the anchor with no offset.
		showAsDropDown(anchor);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position maps to the same sorted index the adapter used, so the entry passed is the
		// one the row showed.
		mListener.onDropDownMenuItemSelected(mItems.valueAt(position));
	}
}
