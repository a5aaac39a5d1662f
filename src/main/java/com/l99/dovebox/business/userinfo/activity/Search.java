/*
 * Hosts a set of search fragments inside content_root. The activity starts on SearchMain, or on
 * SearchName when the intent extra "muc" is true. Item clicks pick a fragment by list position,
 * reusing any instance already found under its class-name tag, and hide the current one.
 * mCurrFragment tracks the fragment on screen. Back first returns to SearchMain and only then
 * leaves.
 */
package com.l99.dovebox.business.userinfo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.activities.R;
import com.l99.base.BaseFragment;
import com.l99.base.BaseFragmentActivity;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.login.activity.Login;
import com.l99.dovebox.business.userinfo.activity.fragment.SearchContacts;
import com.l99.dovebox.business.userinfo.activity.fragment.SearchMain;
import com.l99.dovebox.business.userinfo.activity.fragment.SearchName;
import com.l99.dovebox.business.userinfo.activity.fragment.SearchPhone;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.interfaces.IUnnetListener;
import com.l99.support.ConfigWrapper;
import com.l99.support.Start;
import com.l99.utils.Log;

public class Search extends BaseFragmentActivity<DoveboxApp, Response>
		implements OnClickListener, OnItemClickListener, IUnnetListener {
	/**
	 * Read once from the "muc" extra. It sets the title and the first fragment, and makes Back
	 * leave the screen directly.
	 */
	public boolean isMuc;
	public BaseFragment<Search, DoveboxApp, Response> mCurrFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_title_back);
		isMuc = getIntent().getBooleanExtra("muc", false);
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title))
				.setText(isMuc?R.string.text_query_orgs:R.string.title_find_title);
		FragmentManager fragmgr = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmgr.beginTransaction();
		if(isMuc){
			mCurrFragment = new SearchName();
		}else{
			mCurrFragment = new SearchMain();
		}
		// The tag is SearchMain's class name in both modes; onBackPressed finds SearchMain by this
		// tag.
		fragmentTransaction.add(R.id.content_root, mCurrFragment,
				SearchMain.class.getName());
		fragmentTransaction.commit();
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		// This activity sends no API requests itself, so it provides no handler.
		return null;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// In normal mode, a sub-fragment on screen is hidden and SearchMain is shown again with
		// right-slide animations instead of leaving. SearchMain was only hidden, never removed, so
		// the tag lookup finds it.
		if (!(mCurrFragment instanceof SearchMain) && !isMuc) {
			// not SearchMain and not muc
			FragmentManager fragmgr = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmgr
					.beginTransaction();
			fragmentTransaction.setCustomAnimations(com.l99.R.anim.slide_in_from_left,
					com.l99.R.anim.slide_out_to_right);
			fragmentTransaction.hide(mCurrFragment);
			if(!isMuc){
				mCurrFragment = (SearchMain) fragmgr.findFragmentByTag(SearchMain.class
						.getName());
			}
			fragmentTransaction.show(mCurrFragment);
			fragmentTransaction.commit();
		} else {
			// SearchMain or muc
			super.onBackPressed();
			overridePendingTransition(com.l99.R.anim.slide_in_from_left,
					com.l99.R.anim.slide_out_to_right);
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FragmentManager fragmgr = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmgr.beginTransaction();
		fragmentTransaction.setCustomAnimations(com.l99.R.anim.slide_in_from_right,
				com.l99.R.anim.slide_out_to_left);
		fragmentTransaction.hide(mCurrFragment);
		// hide previous fragment
		Fragment fragment = null;
		Class<?> fragmentClass = null;
		// Positions 0, 1 and 2 map to contacts, name and phone search; 4 and 5 reuse SearchName
		// and 6 reuses SearchPhone.
		switch (position) {
		case 0: {// Contacts
			fragmentClass = SearchContacts.class;
			break;
		}
		case 1:// Fuzzy
			fragmentClass = SearchName.class;
			break;
		case 2: // Phone
			fragmentClass = SearchPhone.class;
			break;
		case 4:
			fragmentClass = SearchName.class;
			break;
		case 5:
			fragmentClass = SearchName.class;
			break;
		case 6:
			fragmentClass = SearchPhone.class;
			break;
		default:
			break;
		}
		// Each fragment class is created at most once and then reused by its tag, so its state
		// survives switching away and back. A new one is built through its no-argument
		// constructor.
		if (fragmentClass != null)
			fragment = fragmgr.findFragmentByTag(fragmentClass.getName());
		if (fragment == null) {
			try {
				fragment = (Fragment) fragmentClass.newInstance();
				fragmentTransaction.add(R.id.content_root, fragment,
						fragmentClass.getName());
			} catch (IllegalAccessException e) {
				Log.w("l99", e);
			} catch (InstantiationException e) {
				Log.w("l99", e);
			}
		}
		fragmentTransaction.show(fragment);
		fragmentTransaction.commit();
		// This cast needs every fragment chosen above to extend BaseFragment with these type
		// arguments.
		mCurrFragment = (BaseFragment<Search, DoveboxApp, Response>) fragment;
	}

	@Override
	public void finish() {
		// Always reports RESULT_OK, so the caller cannot tell a normal exit from any other way of
		// closing.
		setResult(RESULT_OK);
		super.finish();
		overridePendingTransition(com.l99.R.anim.slide_in_from_left,
				com.l99.R.anim.slide_out_to_right);
	}

	/**
	 * Clears the stored user entry, commits the change, opens Login and shows the error toast.
	 */
	public void onReloadUser() {
		ConfigWrapper.remove("com.l99.dovebox.user");
		ConfigWrapper.commit();
		Start.start(this, Login.class, com.l99.R.anim.slide_in_from_bottom,
				com.l99.R.anim.slide_out_to_bottom);
		Toast.makeText(Search.this, getString(this, R.string.error_toast),
				Toast.LENGTH_SHORT).show();
	}

}
