/*
 * Checks DropDownMenu's bookkeeping of items by id and its tap dispatch. A mix of adds, duplicate
 * adds, setItem replacements and removals must leave one item per id, ordered by id, and a row
 * click must hand that row's Menu to the listener.
 */
package com.l99.dovebox.base.business.userdomain.widget;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DropDownMenuTest {
	private static String text(ListAdapter adapter, int position) {
		return ((DropDownMenu.Menu) adapter.getItem(position)).text;
	}

	@Test
	public void keepsOneItemPerIdInIdOrderAndHandsTheTappedOneOn() {
		DropDownMenu menu = new DropDownMenu(RuntimeEnvironment.getApplication());
		// An array so the anonymous listener can write the tapped id; -1 means no tap yet.
		final int[] tapped = { -1 };
		menu.setOnDropDownMenuItemListener(new DropDownMenu.OnDropDownMenuItemListener() {
			@Override
			public void onDropDownMenuItemSelected(DropDownMenu.Menu item) {
				tapped[0] = item.itemId;
			}
		});
		// Trace: id 3 added twice stays once, id 4 set twice keeps the second text, id 2 is added
		// then removed, and removing the absent id 7 changes nothing, which leaves ids 0, 3, 4 in
		// that order although 3 was added first.
		menu.addItem("取消关注", 3);
		menu.addItem("关注的人", 0);
		menu.addItem("取消关注", 3);
		menu.setItem("加入黑名单", 4);
		menu.setItem("解除黑名单", 4);
		menu.addItem("解除好友", 2);
		menu.removeItem(2);
		menu.removeItem(7);
		ListView list = (ListView) menu.getContentView();
		ListAdapter adapter = list.getAdapter();
		assertEquals(3, adapter.getCount());
		assertEquals("关注的人", text(adapter, 0));
		assertEquals("取消关注", text(adapter, 1));
		assertEquals("解除黑名单", text(adapter, 2));
		list.performItemClick(null, 2, adapter.getItemId(2));
		assertEquals(4, tapped[0]);
		// The adapter fetched earlier reads 0 afterwards, so removeAllItem empties the same
		// adapter and does not replace it.
		menu.removeAllItem();
		assertEquals(0, adapter.getCount());
	}
}
