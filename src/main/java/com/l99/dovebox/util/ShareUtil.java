/*
 * Shares a Dashboard item through a channel chosen by index: 0 is email, 1 is SMS, 2 is a WeChat
 * app message, 3 is a WeChat webpage, and 4 is an in-app share via the friend list. The instance
 * onShare shortens the share link for channels 0 and 1 and falls back to the long link on failure.
 * It then hands off to the static onShare, which builds the intent, the WeChat request or the
 * friend-list bundle. A single static IWXAPI is created lazily and shared by onIsVerson, getIwxapi
 * and onShare. Channels 3 and 4 replace it with a freshly created and registered instance.
 */
package com.l99.dovebox.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.UrlShortenerClient;
import com.google.data.Response;
import com.l99.android.activities.R;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.friends.activity.FriendListActivity;
import com.l99.dovebox.common.WXShare.Util;
import com.l99.dovebox.common.contant.DashboardPattern;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.httpclient.DoveboxPhoto;
import com.l99.nyx.data.dto.Content;
import com.l99.support.Start;
import com.l99.support.SystemSupport;
import com.l99.utils.Log;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.ArrayList;
import java.util.List;

public class ShareUtil {
	/**
	 * Created lazily by getInstance; ShareUtil holds no instance fields, so every instance behaves
	 * the same.
	 */
	private static ShareUtil util = null;
	public static IWXAPI api;
	/**
	 * %1$d takes dashboard_type and %2$d takes dashboard_data; channels 0, 1, 3 and 4 build links
	 * from this template.
	 */
	private static String SHARE_URL = "http://www.share.example/view.action?dashboardType=%1$d&dashboardData=%2$d&sourceFlag=true";
	/**
	 * Lowest WeChat API level that onIsVerson accepts.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	/**
	 * Read only by channel 3: true posts to the timeline scene, false to a chat session.
	 */
	public static boolean isChecked = false;

	public static ShareUtil getInstance() {
		if (util == null) {
			util = new ShareUtil();
		}
		return util;
	}

	public void onShare(final Activity activity, final int which, final Dashboard dashboard) {
		switch (which) {
		case 0:
		case 1:
			final String url = String.format(SHARE_URL, dashboard.dashboard_type, dashboard.dashboard_data);
			List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(1);
			params.add(new ApiParam("longUrl", url));
			// The result comes back through onResult. Status 1 shares the shortened id and any
			// other status shares the long url, so sharing proceeds either way.
			UrlShortenerClient.requestSync(activity, 1, new ApiResponseHandler<Response>() {

				@Override
				public void onResult(int api, byte status, Response response) {
					switch (api) {
					case 1:
						switch (status) {
						case 1:
							onShare(activity, which, response.id, dashboard);
							break;
						default:
							onShare(activity, which, url, dashboard);
							break;
						}
						break;

					default:
						break;
					}
				}
			}, params);
			break;

		default:
			// Channels other than 0 and 1 get a null url. Channel 3 only logs it and builds its
			// own link, and channels 2 and 4 never read it.
			onShare(activity, which, null, dashboard);
			break;
		}
	}

	/**
	 * Creates the shared api if needed and compares the installed WeChat's API level against
	 * TIMELINE_SUPPORTED_VERSION.
	 */
	public static boolean onIsVerson(Activity activity) {
		if (api == null) {
			api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
		}
		return api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
	}

	public static IWXAPI getIwxapi(Activity activity) {
		if (api == null) {
			api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
		}
		return api;
	}

	/**
	 * Does nothing when activity is null. dashboard and dashboard.account must be non-null for
	 * every channel, because the body is built before the switch.
	 */
	public static void onShare(Activity activity, final int which, String url, final Dashboard dashboard) {

		if (activity != null) {
			String imageURL = "";
			String subject = activity.getString(R.string.share_email_title);
			String title = dashboard.dashboard_title == null ? "" : dashboard.dashboard_title;
			// Produces the author name, a blank line, the title, two blank lines, then the
			// source-link label, a colon and the url; with name A, title T and url U it reads
			// "A\n\nT\n\n\n<label>:U".
			String body = String.format("%s\n\n%s\n\n\n%s:%s", dashboard.account.name, title, activity.getString(R.string.share_source_link), url);
			Intent intent = null;
			if (api == null) {
				api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
			}
			switch (which) {
			case 0:// 邮件

				try {
					// Any exception while building or starting the intent, such as no app handling
					// it, becomes a toast instead of a crash.
					intent = SystemSupport.getStartEmailIntent(null, subject, body);
					activity.startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(activity, activity.getString(R.string.toast_email_not_found), Toast.LENGTH_SHORT).show();
				}

				break;
			case 1:// 短信
				try {
					intent = SystemSupport.getStartMessageIntent(subject + "\n" + url);
					activity.startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(activity, activity.getString(R.string.toast_sms_not_found), Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				// With an unknown network state, WeChat sharing is abandoned silently.
				if (DoveboxApp.mNetState == SystemSupport.DoveBoxNetState.UNKOWN) {
					return;
				}
				WXAppExtendObject appdata = new WXAppExtendObject();
				appdata.extInfo = "doveId=" + String.valueOf(dashboard.dashboard_id);
				WXMediaMessage appMsg = new WXMediaMessage();

				// Type 20 uses the icon of big_path, type 10 uses dashboard_image with "bigger"
				// swapped for "icon", and type 21 uses the first photo's icon. Type 21 falls into
				// default harmlessly, and other types leave imageURL empty, so no thumbnail is
				// sent.
				switch (dashboard.dashboard_type) {
				case 20:
					imageURL = DoveboxPhoto.photoIcon(dashboard.big_path);
					break;

				case 10:
					imageURL = dashboard.dashboard_image != null ? dashboard.dashboard_image.replace("bigger", "icon") : "";
					break;
				case 21:// 组图
					imageURL = dashboard.photos == null || dashboard.photos.size() == 0 ? "" : DoveboxPhoto.photoIcon(dashboard.photos.get(0).big_path);
				default:
					break;
				}
				Log.i("AppLog", "imageURL" + imageURL);
				if (imageURL != null && !"".equals(imageURL)) {
					appMsg.thumbData = Util.getHtmlByteArray(imageURL.replace("bigger", "icon"));
					// Integer division means 32767 bytes gives 31 and is kept, while 32768 gives
					// 32 and is dropped. A failed download is also replaced with an empty array.
					if (appMsg.thumbData == null || appMsg.thumbData.length / 1024 > 31) {
						appMsg.thumbData = new byte[0];
					}
					Log.e("AppLog", appMsg.thumbData.length / 1000 + "");
				}
				// The app message passes title and content through DashboardPattern.clear, while
				// channel 3 sends them raw.
				appMsg.title = DashboardPattern.clear(dashboard.dashboard_title);
				appMsg.description = DashboardPattern.clear(dashboard.dashboard_content);
				appMsg.mediaObject = appdata;

				SendMessageToWX.Req appReq = new SendMessageToWX.Req();
				appReq.transaction = buildTransaction("appdata");
				appReq.message = appMsg;
				api.sendReq(appReq);

				break;
			case 3:
				// The shared api is replaced before the network check, so even an aborted share
				// leaves this registered instance for getIwxapi.
				api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID", false);
				api.registerApp("YOUR_WX_APP_ID");

				if (DoveboxApp.mNetState == SystemSupport.DoveBoxNetState.UNKOWN) {
					return;
				}
				WXWebpageObject webpage = new WXWebpageObject();
				Log.i("info", "webPageUrl" + url);
				String url_Wx = String.format(SHARE_URL, dashboard.dashboard_type, dashboard.dashboard_data);
				// The template ends with "sourceFlag=true", so in practice the else branch appends
				// the client parameter with its own separator.
				if (url_Wx.endsWith("client=")) {
					url_Wx = url_Wx + "key:DoveBoxForGPhone";
				} else {
					url_Wx = url_Wx + "&client=key:DoveBoxForGPhone";
				}
				webpage.webpageUrl = url_Wx;
				WXMediaMessage msg = new WXMediaMessage(webpage);

				switch (dashboard.dashboard_type) {
				case 20:
					imageURL = DoveboxPhoto.photoIcon(dashboard.big_path);
					break;

				case 10:
					imageURL = dashboard.dashboard_image != null ? dashboard.dashboard_image.replace("bigger", "icon") : "";
					break;
				case 21:// 组图
					imageURL = dashboard.photos == null || dashboard.photos.size() == 0 ? "" : DoveboxPhoto.photoIcon(dashboard.photos.get(0).big_path);
				default:
					break;
				}
				Log.i("AppLog", "imageURL" + imageURL);
				if (imageURL != null && !"".equals(imageURL)) {
					// Same thumbnail rules as channel 2: a failed download or anything over 31 KB
					// by integer division becomes an empty array.
					msg.thumbData = Util.getHtmlByteArray(imageURL.replace("bigger", "icon"));
					if(msg.thumbData == null || msg.thumbData.length / 1024 > 31){
						msg.thumbData = new byte[0];
					}
				}
				msg.title = dashboard.dashboard_title;
				msg.description = dashboard.dashboard_content;

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = isChecked ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
				// sendReq's result is only logged, and the channel ends the same way whatever it
				// returns.
				boolean send = api.sendReq(req);
				Log.e("AppLog", "是否成功发布了微信的分享信息" + send);

				break;
			case 4:
				api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID", false);
				api.registerApp("YOUR_WX_APP_ID");
				Bundle shareBundle = new Bundle();
				switch (dashboard.dashboard_type) {
				case 20:
					// Unlike channels 2 and 3, this channel takes photoCommon rather than
					// photoIcon for photo types.
					imageURL = DoveboxPhoto.photoCommon(dashboard.big_path);
					break;

				case 10:
					imageURL = dashboard.dashboard_image != null ? dashboard.dashboard_image.replace("bigger", "icon") : "";
					break;
				case 21:// 组图
					imageURL = dashboard.photos == null || dashboard.photos.size() == 0 ? "" : DoveboxPhoto.photoCommon(dashboard.photos.get(0).big_path);
				default:
					break;
				}
				// Null content gives an empty digest, content of 30 characters or fewer is kept
				// whole, and longer content is cut to its first 28 characters, so 40 characters
				// become 28.
				String digest = dashboard.dashboard_content != null ? dashboard.dashboard_content.length() > 30 ? dashboard.dashboard_content.substring(0, 28) : dashboard.dashboard_content
						: "";
				Content content = new Content();
				content.title = dashboard.dashboard_title;
				String url_Im = String.format(SHARE_URL, dashboard.dashboard_type, dashboard.dashboard_data);
				// Ampersands are escaped first, so the appended separator is written as "&amp;" to
				// match.
				url_Im = url_Im.replace("&", "&amp;");
				if (url_Im.endsWith("client=")) {
					url_Im = url_Im + "key:DoveBoxForGPhone";
				} else {
					url_Im = url_Im + "&amp;client=key:DoveBoxForGPhone";
				}
				content.dashboard_id = dashboard.dashboard_id;
				content.url = url_Im;
				content.icon = imageURL;
				content.abstract_text = digest;
				// FriendListActivity receives the pick mode 10 and the serialized Content, and
				// opens with slide animations.
				shareBundle.putInt("card_pick", 10);
				shareBundle.putSerializable("share_content", content);
				Start.start(activity, FriendListActivity.class, shareBundle, com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
				break;
			default:
				break;
			}
		}
	}

	public static String buildTransaction(final String type) {
		// A null type gives only the current millisecond count; otherwise that count is appended
		// to the type, e.g. "webpage" followed by the digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

}
