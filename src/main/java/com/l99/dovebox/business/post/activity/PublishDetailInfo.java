/*
 * An Android screen that lets the user pick either up to three pin media categories (mode 0) or a
 * location village (mode 1), based on the "type" extra, and hands the choice back through
 * setResult. onCreate requests API 701; its response fills mPinMediaTypes and builds the grid
 * adapter, whose cell clicks go to listener_style to toggle entries in mPinTypes. In location mode
 * a Villages fragment fills content_root, and onDataSelected stores the picked village. Confirm
 * returns the selection with RESULT_OK, cancel returns RESULT_CANCELED, and both finish with a
 * slide animation.
 */
package com.l99.dovebox.business.post.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.l99.android.activities.R;
import com.l99.base.BaseFragmentActivity;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.interfaces.IDataSelected;
import com.l99.dovebox.base.interfaces.IVillage;
import com.l99.dovebox.business.post.activity.fragment.Villages;
import com.l99.dovebox.business.post.adapter.PinMediaTypeAdapter;
import com.l99.dovebox.common.data.dao.PinMediaType;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.interfaces.IUnnetListener;
import com.l99.widget.AdapterView;
import com.l99.wwere.data.Village;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布详细信息页面
 * 
 * @ClassName: PublishDetailInfo
 *
 */
public class PublishDetailInfo extends BaseFragmentActivity<DoveboxApp, Response>implements View.OnClickListener ,AdapterView.OnItemClickListener,IUnnetListener, IDataSelected<IVillage>{


	private PinMediaTypeAdapter sAdapter;
	private GridView sGrid;
	/**
	 * Every category loaded from API 701; grid positions index into this list.
	 */
	private List<PinMediaType> mPinMediaTypes=new ArrayList<PinMediaType>(27);
	private listener_style my_style_listener = new listener_style();
	/**
	 * Categories the user picked, in click order; this order decides the result keys built on
	 * confirm.
	 */
	private List<PinMediaType> mPinTypes=new ArrayList<PinMediaType>();
	/**
	 * Mode read from the extras: 0 for categories, 1 for location. It stays 0 when no extras
	 * arrive.
	 */
	private int type;
	private Button mBtConfirm;
	private Button mBtCancel;

	private TextView mTVTitle;
	private IVillage mVillage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_publish_detail);

		mBtConfirm = (Button) findViewById(R.id.confirm);
		mBtCancel = (Button) findViewById(R.id.cancel);
		mTVTitle = (TextView) findViewById(R.id.title);
		sGrid = (GridView) findViewById(R.id.grid_style);

		mBtConfirm.setOnClickListener(this);
		mBtCancel.setOnClickListener(this);

		// Sent before the extras check, so the category grid loads even when onCreate returns
		// early below.
		DoveboxClient.requestSync(this, this, 701, mApiResultHandler, null);


		Intent intent=getIntent();
		Bundle extras = intent.getExtras();


		if (extras == null ||extras.size() == 0)
			return;
		FragmentManager frgmgr = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = frgmgr.beginTransaction();

		// getInt yields 0 for a missing key, so a bundle without "type" opens category mode.
		if (extras.getInt("type")==0)
		{
			type=0;
			mTVTitle.setText(R.string.m_category);
			sGrid.setVisibility(View.VISIBLE);
		}
		if (extras.getInt("type")==1) {//位置
			type=1;
			mTVTitle.setText(R.string.location);
			sGrid.setVisibility(View.INVISIBLE);
			mVillage = (IVillage) extras.getSerializable("mVillage");

			Villages mMapFragment = new Villages();
			fragmentTransaction.replace(R.id.content_root, mMapFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.show(mMapFragment);
			fragmentTransaction.commit();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getAdapter() == sAdapter) {
			sGrid.requestFocus();
			boolean selecting = false;
			PinMediaType type = mPinMediaTypes.get(position);


			// Adds only while fewer than three are picked; a cell whose text matches a picked name
			// is deselected but stays in mPinTypes.
			if (mPinTypes.size()<3) {
				for (PinMediaType pm : mPinTypes) {
					if (pm.isSelected()&&pm.media_type_name.equals(((TextView)view).getText().toString())) {
						selecting = true;
						pm.setSelected(false);
						break;
					}
				}
				if (!selecting) {
					type.setSelected(true);
					mPinTypes.add(type);

				}
			}

		}
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return new ApiResponseHandler<Response>() {

			@Override
			public void onResult(int api, byte status, Response response) {
				switch (api) {
				case 701:

					// sAdapter is created only here, so it is null until the 701 response arrives.
					mPinMediaTypes.addAll(response.data.pinmediatypes);
					sAdapter= new PinMediaTypeAdapter(PublishDetailInfo.this,mPinMediaTypes,my_style_listener);
					sGrid.setAdapter(sAdapter);
					break;
				default:
					break;
				}

			}
		};

	}

	@Override
	public void onReloadUser() {

	}




	@Override
	public void onDataSelected(IVillage data) {
		// Replaces the village passed in the extras; confirm returns whichever village was stored
		// last.
		mVillage = data;

	}

	@Override
	public void onClick(View v) {
		switch (type) {

		case 0:
			Intent mIntentMedia = new Intent();
			switch (v.getId()) {
			case R.id.confirm:


				Bundle extras = new Bundle();
				for (int i = 0; i < mPinTypes.size(); i++) {
					// Each pick gets its own key by index: two picks give "mPinTypes0" and
					// "mPinTypes1".
					extras.putSerializable("mPinTypes"+i,mPinTypes.get(i));
				}
				mIntentMedia.putExtras(extras);
				setResult(RESULT_OK, mIntentMedia);
				this.finish();
				overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
				break;

			case R.id.cancel:
				setResult(RESULT_CANCELED, mIntentMedia);
				this.finish();
				overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
				break;

			}
			break;

		case 1:
			Intent mIntentLocation = new Intent();

			switch (v.getId()) {
			case R.id.confirm:


				Bundle extras = new Bundle();
				// The stored IVillage must be a Village, or this cast throws ClassCastException.
				extras.putParcelable("mVillage", (Village) mVillage);
				mIntentLocation.putExtras(extras);
				setResult(RESULT_OK, mIntentLocation);
				PublishDetailInfo.this.finish();
				overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
				break;
			case R.id.cancel:
				setResult(RESULT_CANCELED, mIntentLocation);
				PublishDetailInfo.this.finish();
				overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
				break;

			}
			break;
		}

	}

	// 最多可选三个分类
	class listener_style implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			sGrid.requestFocus();
			boolean selecting = false;
			// Relies on each grid cell carrying its PinMediaType as the view tag.
			PinMediaType type = (PinMediaType) v.getTag();

			if (mPinTypes.size()!=0) {

				// At the limit, clicking a picked category removes it and clears the adapter flag.
				// Clicking any other one leaves the list unchanged and sets the flag.
				if (mPinTypes.size()==3) {
					for (PinMediaType pm : mPinTypes) {
						if (pm.isSelected()&&pm.media_type_id==type.media_type_id) {
							pm.setSelected(false);
							mPinTypes.remove(type);
							sAdapter.setFlag(false);
							sAdapter.notifyDataSetChanged();
							return ;
						}else {
							sAdapter.setFlag(true);
							sAdapter.notifyDataSetChanged();
						}


					}

				}else {
					for (PinMediaType pm : mPinTypes) {
						if (pm.isSelected()&&pm.media_type_id==type.media_type_id) {
							selecting = true;
							pm.setSelected(false);
							mPinTypes.remove(type);
							sAdapter.notifyDataSetChanged();
							break;
						}
					}
					if (!selecting) {
						type.setSelected(true);
						mPinTypes.add(type);
						// Picking the third category sets the adapter flag, for example after the
						// picks go from two to three.
						if (mPinTypes.size()==3) {

							sAdapter.setFlag(true);
						}
						sAdapter.notifyDataSetChanged();
					}
				}


			}

			else {
				// With nothing picked yet, the clicked category is always added.
				type.setSelected(true);
				mPinTypes.add(type);
				sAdapter.notifyDataSetChanged();
			}


		}
	}
}
