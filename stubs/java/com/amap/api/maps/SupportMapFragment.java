/*
 * Stand-in for the AMap (高德) map SDK's map fragment: a plain coloured view with no tiles; the map's state is in AMap.
 * Layouts hold it through SupportMapFragment$Host (a view whose id the fragment takes), since support-v4 r7 cannot
 * inflate <fragment> tags on current Android.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private final AMap map = new AMap();

	public AMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		view.setBackgroundColor(0xFFE8E4D8);
		return view;
	}

	/** Adds a map fragment under its own id to the activity at once, so findFragmentById finds it in onCreate. */
	public static class Host extends FrameLayout {
		public Host(Context context, AttributeSet attrs) {
			super(context, attrs);
			FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
			if (fm.findFragmentById(getId()) == null) {
				fm.beginTransaction().add(getId(), new SupportMapFragment()).commit();
				fm.executePendingTransactions();
			}
		}
	}
}
