/*
 * Pull-to-refresh timeline of the user's dashboards, loaded in pages of 18 through api 203 and
 * mirrored into a DoveboxFlyViewGroup. onRefresh, onProgressClicked and onActivityCreated all go
 * through onLoadData, which starts the refresh-icon spin and sends the request. The result handler
 * stops the spin and has getMyPinData replace or extend mData. mData is then passed to both the
 * adapter and the dove view. Three fields shape each request and its handling: last_dashboard_id
 * is the paging cursor, isUpRefresh chooses between replacing and appending, and the static
 * refresh_icon is filled in by RefreshProvider. The dove view's touches turn off the activity's
 * sliding menu while a drag lasts.
 */
package com.l99.dovebox.business.userinfo.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.l99.android.activities.R;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.Main;
import com.l99.dovebox.base.activity.fragment.BaseResultFrag;
import com.l99.dovebox.base.interfaces.FlyInterface;
import com.l99.dovebox.base.interfaces.IProgressListener;
import com.l99.dovebox.business.timeline.adapter.TimeLineAdapter;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.dialog.DoveDialog;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.dovebox.common.widget.DoveboxFlyViewGroup;
import com.l99.utils.Utils;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyPin2 extends BaseResultFrag<Response> implements PullToRefreshBase.OnRefreshListener, View.OnTouchListener, FlyInterface, IProgressListener {

    private PullToRefreshListView mPullList;
    private TimeLineAdapter mAdapter;
    /**
     * Static and shared by every instance; it is assigned in onActivityCreated, and onRefresh
     * reads it.
     */
    public static DoveboxApp mApp;
    private View mView;
    private DoveboxFlyViewGroup dove;
    private final String TAG = "MyPin2";
    /**
     * Paging cursor: 0 means load from the top with no start_id; otherwise it holds the id of the
     * last dashboard shown.
     */
    private long last_dashboard_id;
    /**
     * True replaces mData with the returned page; false appends the page to mData.
     */
    private boolean isUpRefresh;
    /**
     * Static, and null until RefreshProvider builds its action view, so every use is null-checked.
     */
    public static ImageView refresh_icon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.layout_left_timeline, null);
        mPullList = (PullToRefreshListView) mView.findViewById(R.id.pull_refresh_list);
        mPullList.setOnRefreshListener(this);
        mPullList.getRefreshableView().setCacheColorHint(0);
        mPullList.getRefreshableView().setSelector(R.drawable.list_noitem_selector);
        // The adapter survives view recreation because it is only created when missing.
        if (mAdapter == null) {
            mAdapter = new TimeLineAdapter(getActivity());
        }
        mPullList.getRefreshableView().setAdapter(mAdapter);
        mPullList.setRefreshing();
        initDove();

        return mView;
    }
    
    private void onLoadData(boolean isAsync) {
        if (refresh_icon != null) {
            // Posted to the icon's view so the animation starts on the thread that owns it.
            refresh_icon.post(new Runnable() {

                @Override
                public void run() {
                    Animation anim;
                    // An existing animation is reset and restarted rather than reloaded, so
                    // repeated loads do not stack animations.
                    if (refresh_icon.getAnimation() != null) {
                        anim = refresh_icon.getAnimation();
                        anim.reset();
                    }
                    else {
                        anim = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_rotate);
                    }

                    refresh_icon.startAnimation(anim);
                }
            });
        }

        List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(7);
        params.add(new ApiParam("smart_flag", true));
        // With a cursor of 0, the request carries no start_id.
        if (last_dashboard_id != 0) {
            params.add(new ApiParam("start_id", last_dashboard_id));
        }
        params.add(new ApiParam("limit", "18"));

        // dashboard list request
        DoveboxClient.requestSync(getActivity(), null, 203,
                mApiResultHandler, params);

    }

    @Override
    public void onRefresh() {
        // Example: if the list is at position 0, the cursor is reset and page one replaces the
        // data. If it is scrolled, say the first visible row is 12, the next page after
        // last_dashboard_id is appended.
        if (mPullList.getRefreshableView().getFirstVisiblePosition() == 0) {
            last_dashboard_id = 0;
            isUpRefresh = true;
            mApp.isUp = true;
            onLoadData(false);
        }
        else {
            isUpRefresh = false;
            onLoadData(false);
        }
    }

    @Override
    protected ApiResponseHandler<Response> getApiResultHandler() {
        return new ApiResponseHandler<Response>() {

            @Override
            public void onResult(int api, byte statusCode, Response data) {
                // The refresh header and the icon spin are stopped for any result, successful or
                // not.
                mPullList.onRefreshComplete();
                if (refresh_icon != null) {
                    refresh_icon.post(new Runnable() {

                        @Override
                        public void run() {
                            if (refresh_icon.getAnimation() != null) {
                                refresh_icon.getAnimation().cancel();
                            }
                        }
                    });
                }
                switch (api) {
                    case 203:
                        getMyPinData(statusCode, data);
                        // The dove view is refreshed after every api 203 result, including
                        // non-success ones, using whatever mData holds.
                        dove.setDashboards(mData);
                        break;
                }
            }
        };
    }

    private ArrayList<Dashboard> mData;
    
    private void getMyPinData(byte statusCode, Response data){
        // Only status 1 is handled; any other status leaves the list and the empty view unchanged.
        switch (statusCode) {
            // success
            case 1:
                mView.findViewById(R.id.layout_timeline_empty).setVisibility(View.GONE);
                mView.findViewById(R.id.timeline).setVisibility(View.VISIBLE);
                if (data != null && data.data != null && data.data.dashboards != null && !data.data.dashboards.isEmpty()) {
                    if(dove != null && dove.getVisibility() == View.GONE){
                        dove.setVisibility(View.VISIBLE);
                    }
                    
                    if (isUpRefresh) {
                        mData = (ArrayList<Dashboard>) data.data.dashboards;
                    } else {
                        if (mData == null) {
                            mData = new ArrayList<Dashboard>();
                        }
                        mData.addAll(data.data.dashboards);
                    }

                    mAdapter.updateData(mData);
                    // The last item's id becomes the next start_id. For example, if page one ends
                    // with id 500, the next append request sends start_id 500.
                    last_dashboard_id = mData.get(mData.size() - 1).dashboard_id;
                } else {
                    // An empty page only shows the empty state when nothing has been loaded yet;
                    // an empty append page keeps the current rows.
                    if(mData == null || mData.isEmpty()) {
                        //没有数据时,设置时间轴为空
                        if (dove != null) {
                            dove.setVisibility(View.GONE);
                        }
                        mView.findViewById(R.id.timeline).setVisibility(View.GONE);
                        View view = mView.findViewById(R.id.layout_timeline_empty);
                        view.setVisibility(View.VISIBLE);
                        ((TextView)mView.findViewById(R.id.layout_timeline_empty_text1)).setText(getString(R.string.empty_mypin_title));
                        ((TextView)mView.findViewById(R.id.layout_timeline_empty_text2)).setText(getString(R.string.empty_mypin_subtitle));
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((Main)getActivity()).invalidateOptionsMenu();
        // When the fragment's view is recreated, the kept mData is shown again instead of being
        // reloaded.
        if (mData != null && !mData.isEmpty()) {
            mAdapter.updateData(mData);
            dove.setDashboards(mData);
            mPullList.onRefreshComplete();
        }
        else {
            onLoadData(false);
        }
        mApp = DoveboxApp.getInstance();
        // Registers this fragment under TAG so onProgressClicked can be invoked.
        Dashboard.addProgress(this, TAG);
    }

    @Override
    public void onCreateMenu(Menu menu, SherlockFragmentActivity activity) {
        // The menu is cleared first so the three inflated menus do not pile onto items from
        // another fragment.
        menu.clear();
        activity.getSupportMenuInflater().inflate(R.menu.menu_pin_left, menu);
        activity.getSupportMenuInflater().inflate(R.menu.menu_pin_refresh_right, menu);
        activity.getSupportMenuInflater().inflate(R.menu.menu_timeshaft_right, menu);
    }

    @Override
    public void onMenuSelected(int featureId, MenuItem item) {
    }

    public void onRefreshNews() {

    }

    private void initDove() {
        dove = (DoveboxFlyViewGroup) mView.findViewById(R.id.dove);
        dove.setTimeShaftData(false);
        dove.setOnTouchListener(this);
        dove.setListView(mPullList.getRefreshableView());
        dove.setInterface(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches are consumed and ignored once the fragment is detached, because the code below
        // casts getActivity() to Main.
        if( getActivity() == null ) {
            return true;
        }
        
        // Touches on the dove view are forwarded to it, and returning true keeps the rest of the
        // gesture coming here.
        if (v == dove) {
            dove.onTouchEvent(event);
            // Sliding is turned off from DOWN to UP or CANCEL so a drag on the dove view is not
            // taken as a menu swipe.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ((Main)getActivity()).getSlidingMenu().setSlidingEnabled(false);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    ((Main)getActivity()).getSlidingMenu().setSlidingEnabled(true);
                    break;
            }
            return true;

        }
        return false;
    }

    @Override
    public void onOpeData(Dashboard item) {
        if (getActivity() == null || item == null)
            return;
        
        // Opens a DoveDialog for the dashboard the dove view reports.
        DoveDialog dialog = new DoveDialog( getActivity() );
        dialog.setDashboard(item);
        dialog.initView();
    }
    
    /**
     * Action-bar view showing the pin title, with a blank text view of 66 dip width beside it.
     */
    public static class MyPin2LeftTextProvider extends ActionProvider {
        TextView tView;
        private final Context mContext;

        public MyPin2LeftTextProvider(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public View onCreateActionView() {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_menu_left_text, null);
            TextView right_blank = (TextView) view.findViewById(R.id.menu_right_blank_view2);
            right_blank.setWidth(Utils.dip2DeviceWidthPx(mContext, 66f));

            TextView tv = (TextView) view.findViewById(R.id.btn_actionbar_left_text);
            tv.setText(mContext.getText(R.string.menu_pin));
            return view;
        }

        @Override
        public boolean onPerformDefaultAction() {
            // Returning true marks the default action as handled.
            return true;
        }
    }

    @Override
    public void onProgressClicked() {
        // Forces a reload from the top; the scroll, the load and the header are posted so they run
        // after the current event is processed.
        last_dashboard_id = 0;
        isUpRefresh = true;
        mPullList.post(new Runnable() {
            
            @Override
            public void run() {
                mPullList.getRefreshableView().setSelection(0);
                onLoadData(true);
                mPullList.setRefreshing();
            }
        });
    }
    
    /**
     * Builds the action-bar refresh view and publishes its icon through the static refresh_icon,
     * which onLoadData and the result handler then animate.
     */
    public static class RefreshProvider extends ActionProvider {
		private final Context mContext;

		public RefreshProvider(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		public View onCreateActionView() {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.item_refresh_actionbar, null);

			refresh_icon = (ImageView) view.findViewById(R.id.refresh_icon);

			View refresh = view.findViewById(R.id.refresh_main);
			refresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			return view;
		}

		@Override
		public boolean onPerformDefaultAction() {
			return true;
		}
	}

}
