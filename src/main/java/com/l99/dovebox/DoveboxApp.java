/*
 * Application object that sets up process-wide state at startup and holds the signed-in user.
 * onCreate reads the channel name and screen size and starts analytics reporting. It then
 * publishes the instance for getInstance and initializes ConfigWrapper before setLogLevel writes
 * to it. Last, it creates the storage directories and configures ImageLoader. The user is cached
 * in a field and persisted as JSON in ConfigWrapper: getUserFull reloads it lazily, setUser writes
 * both copies and clearUser removes both.
 */
package com.l99.dovebox;

import android.os.Environment;

import com.google.gson.Gson;
import com.l99.android.activities.R;
import com.l99.base.BaseApplication;
import com.l99.cache.ImageLoader;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.map.LatLng;
import com.l99.support.ConfigWrapper;
import com.l99.support.SystemSupport;
import com.l99.utils.BitmapWorkerTask;
import com.l99.utils.Log;
import com.l99.utils.Utils;
import com.wbtech.ums.UmsAgent;

import java.io.File;

/**
 * @ClassName: DoveboxApp
 * @Description: 增加sdcard缓存
 * 
 */
public class DoveboxApp extends BaseApplication{
	/**
	 * Set in onCreate; getInstance returns null before that runs.
	 */
	private static DoveboxApp s_instance;

	private UserFull user;
	public long CURRENT_CHATTER_LONG_NO;
	public final String KEY_USER = "com.l99.dovebox.user";

	public static boolean isFirst = false;		
	
	public boolean isUp = false;
	public boolean s_forOrlast = true;
	public boolean isRegister = false;
	public static boolean isPresenceSended = false;
		
	protected static int s_distribute_wwere = 0;
	protected static boolean s_distribute_wwere_switchable = false;
	/**
	 * Taken once in onCreate; nothing in this class refreshes it.
	 */
	public static SystemSupport.DoveBoxNetState mNetState;
	
	public static String L99=null;	// 包装渠道号
	public static int screenHeight;
	public static int screenWidth;//保存屏幕宽高
	
	public static DoveboxApp getInstance(){
		return s_instance;
	}
	
	public String getSavePath() {
	    return mSaveDirPath;
	}

	public String getSaveImagePath() {
	    return mSaveImagePath;
	}

	public String getSaveVideoPath() {
	    return mSaveVideoPath;
	}

	private String mSaveDirPath;
	private String mSaveImagePath;
	private String mSaveVideoPath;
	
	public static int getDistributeWwere() {
		
		return s_distribute_wwere;
	}
	public static void setDistributeWwere(int distribute) {
		s_distribute_wwere = distribute;
	}
		
	public static boolean isDistributeWwereSwitchable() {
		return s_distribute_wwere_switchable;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		L99 = this.getResources().getString(R.string.channel_name);
		setScreenWH();
		initUmsAgent();
		s_instance = this;
		// ConfigWrapper is initialized here, before setLogLevel, which writes to it, and before
		// any use of the user methods that read it.
		ConfigWrapper.initialize(this);
		setLogLevel();
		createAppDir();
		ImageLoader.initialize(this);
		ImageLoader.startConnectivityMonitor(this);
		ImageLoader.setThreadPoolSize(10);
		mNetState = SystemSupport.getNetState(this);
	}
	
	public void setLogLevel() {
		// For s_distribute 0 the log level is 8. For 1 or 2 it is 2, and a default latitude and
		// longitude is saved as JSON under "l99.com.key_latlng", replacing any stored value on
		// every start. Any other value leaves the log level as it was.
		switch (s_distribute) {
		case 0:			
			Log.setLogLevel(8);
			break;
		case 1:
		case 2:
			Log.setLogLevel(2);
			LatLng point = new LatLng();//初始化一个默认的经纬度
			point.set("40.01406", "116.46263");
			Gson gson = new Gson();
			String latlng = gson.toJson(point);//直接将经纬度转转成String进行存储
			ConfigWrapper.put("l99.com.key_latlng", latlng);
			ConfigWrapper.commit();
			break;
		}
	}
	
	public void initUmsAgent(){
		UmsAgent.setBaseURL("http://razor.example/index.php");
		UmsAgent.setDefaultReportPolicy(this, 0);
		UmsAgent.onError(this);
	}
	
	public void setScreenWH(){
		// Utils returns width first, then height. A screen 480 pixels wide or less, such as
		// 480x800, leads to setMAX_IMAGE_SIZE(false) on BitmapWorkerTask.
		int[] wh=Utils.getScreenWidthAndHeight(getApplicationContext());
		screenWidth=wh[0];
		if(screenWidth<=480){
			BitmapWorkerTask.getInstance().setMAX_IMAGE_SIZE(false);
		}
		screenHeight=wh[1];
	}
		
	private void createAppDir() {
	    String savePath = Environment.getExternalStorageState();
	    // External storage is used only when it is mounted; otherwise the app's private files
	    // directory is the base. For example, a mounted card at /mnt/sdcard gives a main directory
	    // of /mnt/sdcard/dovebox/, with the image and video directories under it.
	    if (Environment.MEDIA_MOUNTED.equals(savePath)) {
	        savePath = Environment.getExternalStorageDirectory().toString();
	    } else {
	        savePath = getFilesDir().toString();
	    }

	    // 创建app主目录
	    StringBuffer sb = new StringBuffer();
	    mSaveDirPath = sb.append(savePath).append(File.separator).append("dovebox")
	            .append(File.separator).toString();
	    createDir(mSaveDirPath);

	    // 创建image目录
	    sb = new StringBuffer();
	    mSaveImagePath = sb.append(mSaveDirPath).append(File.separator).append("image")
	            .append(File.separator).toString();
	    createDir(mSaveImagePath);

	    // 创建video目录
	    sb = new StringBuffer();
	    mSaveVideoPath = sb.append(mSaveDirPath).append(File.separator).append("video")
	            .append(File.separator).toString();
	    createDir(mSaveVideoPath);
	}

	private void createDir(String dirPath) {
	    File dirFile = new File(dirPath);
	    // Existing directories are left as they are; mkdirs also creates any missing parent
	    // directories.
	    if (!dirFile.exists()) {
	        dirFile.mkdirs();
	    }
	}

	public UserFull getUserFull(){
		
		// The field is filled lazily: on the first call it is parsed from the JSON stored under
		// KEY_USER, and it stays null when nothing is stored.
		if(user != null){
			return user;
		}else{
			String userInfo = ConfigWrapper.get(KEY_USER, null);//get the user from memory or sharedPre
			if(userInfo != null){
				Gson gson = new Gson();
				user = gson.fromJson(userInfo, UserFull.class);
			}
			return user;
		}
		
	}

	public void setUser(UserFull userFull) {
		this.user=userFull;
		// The user is persisted as JSON under KEY_USER so getUserFull can restore it after a
		// restart.
		String userJson = new Gson().toJson(user);
		ConfigWrapper.put(KEY_USER, userJson);
		ConfigWrapper.commit();
		// getUserFull now returns the user just set, and its long_no becomes the analytics user id.
		UmsAgent.bindUserIdentifier(this, String.valueOf(getInstance().getUserFull().long_no));
	}
	
	public void clearUser(){
		if(user!=null){
			user = null;
		}
		// The stored copy is removed as well, so getUserFull returns null afterwards.
		ConfigWrapper.remove(KEY_USER);
		ConfigWrapper.commit();
	}
	
}
