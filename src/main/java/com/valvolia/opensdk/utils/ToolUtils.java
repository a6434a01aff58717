/*
 * Gathers unrelated static Android helpers: audio level and microphone checks, device and package
 * details, service control, camera, gallery and contacts access, list sizing, locale switching and
 * keyboard handling. Most methods stand alone. The only shared state is the click timestamp read
 * by isFastDoubleClick and the thread pool behind execRunnable, both static and process-wide.
 */
package com.valvolia.opensdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.MediaRouter;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.valvolia.opensdk.base.SDKBaseApplication;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class ToolUtils {

	/**
	 * Name of the preferences file written by setStringValue. It differs from the file
	 * SharedPreferencesHelper uses, so values stored here are not visible through that class.
	 */
	private static final String FILE_NAME = "york";

	//上一次点击的时间
	private static long lastClickTime;

	/**
	 * At most five worker threads run at once; further runnables wait in the pool's unbounded
	 * queue. The pool is not shut down anywhere in this class.
	 */
	private static ExecutorService pool = Executors.newFixedThreadPool(5);

	/**
	 * 获取当前分贝值
	 */
	public static double getDB( short[] mBuffer , int readBufferSize ) {
		// Sums the squares of every sample in the array but divides by readBufferSize, which gives
		// the mean only when that equals the number of samples. For example, four samples of 100
		// with size 4 give mean 10000 and 40 dB. A mean of 0 or less is replaced by 1, giving 0
		// dB.
		long result = 0;
		for( int i = 0 ; i < mBuffer.length ; i++ ){
			result += mBuffer[ i ] * mBuffer[ i ];
		}
		double mean = result / (double) readBufferSize;
		return 10 * Math.log10( mean <= 0 ? 1 : mean );
	}

	public static void getWH(Context context){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		LogAAR.e("width = " + dm.widthPixels + ",height = " + dm.heightPixels);
	}

	/**
	 * 获取手机型号
	 */
	public static String getMobileModel(){
		try{
			return Build.MODEL; // 手机型号
		}catch(Exception e){

		}

		return "UNKNOW";
	}

	/**
	 * 获取程序名称
	 */
	public synchronized static String getAppName(Context context){
		try{
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);

			// labelRes is 0 when the label is a literal string rather than a resource. The lookup
			// then throws, and the fixed fallback name is returned.
			int labelRes = packageInfo.applicationInfo.labelRes;
			return context.getResources().getString(labelRes);
		}catch (Exception e){
			e.printStackTrace();
		}
		return "SmartRecorder";
	}

	public static void execRunnable(Runnable runnable) {
		// The cast holds because Executors.newFixedThreadPool returns a ThreadPoolExecutor.
		// getActiveCount is only an approximate count of busy threads.
		LogAAR.d(":当前线程池数量=" + ((ThreadPoolExecutor)pool).getActiveCount());
		pool.execute(runnable);
	}



	public static void showToast(String message) {
		// Toast needs a thread with a Looper, normally the main thread, so background callers must
		// post to it first.
		Toast.makeText(SDKBaseApplication.getContext(), message, Toast.LENGTH_SHORT).show();
		LogAAR.d(message);
	}

	/**
	 * 释放ImageView资源
	 */
	public static void releaseImageViewResouce(ImageView imageView) {
		if (imageView == null){
			return;
		}
		// Only bitmap drawables are recycled. The ImageView still holds the drawable, so it must
		// not be drawn again, and a bitmap shared with other views becomes unusable for them too.
		Drawable drawable = imageView.getDrawable();
		if (drawable != null && drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}


	/**
	 * 获取版本名称
	 */
	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			PackageInfo packageInfo = context
					.getApplicationContext()
					.getPackageManager()
					.getPackageInfo(
							context.getApplicationContext().getPackageName(), 0);
			versionName = packageInfo.versionName;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 获取版本号
	 */
	public static int getVersionCode(Context context) {
		int versionCode = -1;
		try {
			PackageInfo packageInfo = context
					.getApplicationContext()
					.getPackageManager()
					.getPackageInfo(
							context.getApplicationContext().getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}


	/**
	 * 判断服务是否开启
	 * @param ctx:上下文
	 * @param serviceName:包名+服务的类名
	 * @return true代表正在运行，false代表服务没有正在运行
	 */
	public static boolean isServiceRunning(Context ctx , String serviceName) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		// On newer Android versions, getRunningServices reports only the caller's own services, so
		// services of other apps are not found. The match compares the class name alone.
		List<ActivityManager.RunningServiceInfo> servicesList = activityManager.getRunningServices(Integer.MAX_VALUE);
		Iterator<ActivityManager.RunningServiceInfo> iterator = servicesList.iterator();
		while (iterator.hasNext()) {
			ActivityManager.RunningServiceInfo si = iterator.next();
			if (serviceName.equals(si.service.getClassName())) {
				isRunning = true;
			}
		}
		return isRunning;
	}


	/**
	 * 停止服务
	 * @param serviceName 包名+服务的类名
	 * @return true代表成功，false代表失败
	 */
	public static boolean stopRunningService(Context ctx ,String serviceName) {
		Intent intent_service = null;
		boolean ret = false;
		try {
			// serviceName must be a fully qualified class this app can load. Otherwise the
			// exception is printed and false is returned without calling stopService.
			intent_service = new Intent(ctx, Class.forName(serviceName));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (intent_service != null) {
			ret = ctx.stopService(intent_service);
		}
		return ret;

	}

	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		//间隔
		long timeD = time - lastClickTime;
		// A click within 500 ms of the last accepted one is rejected without updating
		// lastClickTime, so the window runs from the accepted click. Clicks at 0, 300 and 600 ms
		// give false, true, false. A zero or negative gap is accepted.
		if (0 < timeD && timeD < 500) {
			//处理点太快的逻辑
			return true;
		}
		//否则保存上一个时间
		lastClickTime = time;
		return false;
	}
	/**
	 * 获取手机品牌
	 */
	public static String getMobileBrand(Context context){
		try{
			return Build.BRAND; // 手机品牌
		}catch(Exception e){

		}
		return "UNKNOW";
	}

	/**
	 * 跳转到系统拍照
	 */
	public static void toTakePhoto(int requestCode , Activity activity , String imgPath) {
		// The photo is written to imgPath, which must lie under a path exposed by a FileProvider
		// with authority <package>.fileprovider. The result returns to onActivityResult with
		// requestCode.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		intent.putExtra("camerasensortype", 2);
		intent.putExtra("autofocus", true); // 自动对焦
		intent.putExtra("fullScreen", false); // 非全屏
		intent.putExtra("showActionIcons", false);

		try {
			// A content Uri from the app's FileProvider is passed, as other apps may not be given a
			// file Uri. Any exception here is swallowed and the camera is not started.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(imgPath)));
			activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *  跳转到相册选图
	 */
	public static void toTakePicture(int requestCode , Activity context){
		Intent photo_intent = new Intent(Intent.ACTION_PICK, null);
		photo_intent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		context.startActivityForResult(photo_intent, requestCode);
	}



	public static Cursor getContactsNameAndNumber(Context context) {
		// 得到ContentResolver对象
		ContentResolver cResolver = context.getContentResolver();
		// 查询电话本中的姓名和号码
		Cursor cursor = cResolver.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null,
				null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
						+ " COLLATE LOCALIZED ASC");

		// Needs READ_CONTACTS permission, or the query throws SecurityException. The caller owns
		// the returned cursor, which may be null, and must close it.
		return cursor;
	}


	public static void setStringValue(String name , String value) {
		SharedPreferences sp = SDKBaseApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(name, value);
		edit.commit();
	}


	/**
	 * 动态设置ListView的高度
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row is sized at its natural height,
			// independent of the list's width.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows: three rows of 100 px with 2 px dividers give
		// 300 + 2 * 2 = 304.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * 点击变换语言
	 */
	public static void shiftLanguage(Context context , String currLanguage){
		// Toggles rather than sets: "zh" switches to English, and any other value, including "en",
		// switches to Chinese; null throws NullPointerException. Locale.setDefault changes the
		// process-wide default, and updateConfiguration changes this context's resources, so views
		// already shown keep their text until recreated.
		if(currLanguage.equals("zh")){
			Locale.setDefault(Locale.ENGLISH);
			Configuration configuration = context.getResources().getConfiguration();
			configuration.locale = Locale.ENGLISH;
			context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());

		}else{
			Locale.setDefault(Locale.CHINESE);
			Configuration configuration = context.getResources().getConfiguration();
			configuration.locale = Locale.CHINESE;
			context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());

		}

	}

	/**
	 * 隐藏系统键盘
	 */
	public static void hideKeyboard(View view) {
		// Uses the view's window token, so the view must be attached to the window that owns the
		// keyboard.
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null ) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 获取当前音频路由名称
	 */
	public static String getCurrAudioMode(Activity activity){
		MediaRouter mediaRouter = (MediaRouter) activity
				.getSystemService(Context.MEDIA_ROUTER_SERVICE);
		// Logs every route, then reselects the route already selected for live audio and returns
		// its name. Below API 16, the literal string "null" is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			int count = mediaRouter.getRouteCount();
			for (int i = 0; i < count; i++) {
				LogAAR.e("count=" + count + ",routeInfo="
						+ mediaRouter.getRouteAt(i).toString());
			}
			MediaRouter.RouteInfo route = mediaRouter
					.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO);
			mediaRouter.selectRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO,
					route);

			return route.getName().toString();
		}
		return "null";
	}


	/**
	 * 检测录音权限
	 */
	public static boolean validateMicAvailability(){
		Boolean available = true;
		AudioRecord recorder =
				new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
						AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_DEFAULT, 44100);
		try{
			// A recorder that is not stopped before starting counts as unavailable, but the start
			// attempt still runs.
			if(recorder.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED ){
				available = false;
			}

			recorder.startRecording();
			if(recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING){
				recorder.stop();
				available = false;

			}
			recorder.stop();
		}catch(IllegalStateException e){
			// An uninitialized recorder (no permission, or the microphone is busy) cannot start.
			available = false;
		}finally{
			// Released on every path, including the exception, so the probe frees the microphone
			// and its native resources before real recording begins.
			recorder.release();
		}

		return available;
	}


}
