/* Stand-in for the styleables of actionbarsherlock's own resources: the library ships them in its apklib, and the
   4.4.0 jar on the class path lacks R$styleable, which its MenuInflater reads to inflate menus (getSupportMenuInflater).
   The arrays hold the platform attributes in ascending id order, as obtainStyledAttributes wants; the jar's other
   R classes (R$attr...) are still taken from the jar. */
package com.actionbarsherlock;

import static android.R.attr.*;

public final class R {
	public static final class styleable {
		public static final int[] SherlockMenuGroup = { enabled, id, visible, menuCategory, orderInCategory, checkableBehavior };
		public static final int SherlockMenuGroup_android_enabled = 0;
		public static final int SherlockMenuGroup_android_id = 1;
		public static final int SherlockMenuGroup_android_visible = 2;
		public static final int SherlockMenuGroup_android_menuCategory = 3;
		public static final int SherlockMenuGroup_android_orderInCategory = 4;
		public static final int SherlockMenuGroup_android_checkableBehavior = 5;

		public static final int[] SherlockMenuItem = { icon, enabled, id, checked, visible, menuCategory, orderInCategory,
				title, titleCondensed, alphabeticShortcut, numericShortcut, checkable, onClick, showAsAction, actionLayout,
				actionViewClass, actionProviderClass };
		public static final int SherlockMenuItem_android_icon = 0;
		public static final int SherlockMenuItem_android_enabled = 1;
		public static final int SherlockMenuItem_android_id = 2;
		public static final int SherlockMenuItem_android_checked = 3;
		public static final int SherlockMenuItem_android_visible = 4;
		public static final int SherlockMenuItem_android_menuCategory = 5;
		public static final int SherlockMenuItem_android_orderInCategory = 6;
		public static final int SherlockMenuItem_android_title = 7;
		public static final int SherlockMenuItem_android_titleCondensed = 8;
		public static final int SherlockMenuItem_android_alphabeticShortcut = 9;
		public static final int SherlockMenuItem_android_numericShortcut = 10;
		public static final int SherlockMenuItem_android_checkable = 11;
		public static final int SherlockMenuItem_android_onClick = 12;
		public static final int SherlockMenuItem_android_showAsAction = 13;
		public static final int SherlockMenuItem_android_actionLayout = 14;
		public static final int SherlockMenuItem_android_actionViewClass = 15;
		public static final int SherlockMenuItem_android_actionProviderClass = 16;
	}
}
