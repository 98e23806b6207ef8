/*
 * A Unity player activity that builds its payment, ad, anti-addiction, login and gift-code helpers
 * in onCreate, then passes public calls from the game through to them or straight to the Umeng,
 * AppLog, Sensors Data, Play review and clipboard APIs. Lifecycle callbacks (resume, pause,
 * destroy, activity results) are passed to the same helpers. Those helpers are null until onCreate
 * runs, so every forwarding method and lifecycle override depends on onCreate having run first.
 */
package com.obnovex.library;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.boomgames.battleoflegion.SDKAgent;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.WhalerGameHelper;
import com.zenratra.analytics.utils.YiException;
import com.zenratra.auth.YFAuthAgent;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.util.SensorsDataUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public  class RedRainUnityActivity extends UnityPlayerActivity {

	GooglePayment googlePayment = null;
	AdSdk adSDK = null;
	Zenvario zenvario=null;
	Author author=null;
	GameCode gameCode=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runtime permissions only exist from API 23, so on older devices the request step is
		// skipped and onCreate goes straight to building the helpers.
		if (Build.VERSION.SDK_INT >= 23) {
			showContacts();
		}
		Utils.log("VERSION"," "+Build.VERSION.SDK_INT);
		googlePayment = new GooglePayment(this);
		adSDK = new AdSdk(this);
		author=new Author(this);
		zenvario=new Zenvario(this);
		gameCode=new GameCode(this);
		UMConfigure.setProcessEvent(true);
	}

	/**
	 * One switch drives both this library's Utils logging and the SDKAgent debug mode, so the two
	 * can't be set apart through this method.
	 */
	public void setLogEnable(boolean enable) {
		Utils.logEnable = enable;
		SDKAgent.setDebug(enable);
	}

	/**
	 * The SKU ids are handed to the payment helper before initSDK, so initialisation runs with the
	 * list already set.
	 */
	public void InitGoogleSdk(String[] skus) {
		googlePayment.setInAppSKUIDS(skus);
		googlePayment.initSDK();
	}

	public void checkGoogleServicesAvailable() {
		googlePayment.isGooglePlayServicesAvailable();
	}

	public void Purchase(String sku) {
		googlePayment.purchaseInApp(sku);
	}

	public void showAds() {
		adSDK.showVideo();
	}

	public void setAdPage(String page) {
		adSDK.setPage(page);
	}
	public void setLtvToken(String adjustToken) {
		adSDK.setLtvToken(adjustToken);
	}
	public void AdgustLTV(String amount, String currency) throws YiException {
		adSDK.adgustLTV(amount, currency);
	}

	//umeng
	public void umengEvent(String event, String fun_view, String btn_position, String other_content) {
		Map<String, Object> map = new HashMap<>();
		map.put("fun_view", fun_view);
		map.put("btn_position", btn_position);
		map.put("other_content", other_content);
		MobclickAgent.onEventObject(this, event, map);
	}

	//anti_
	public int anti_GetLeftTime(){
		return zenvario.getLeftTime();
	}
	public boolean anti_Canpay(int amount){
		return zenvario.canPay(amount);
	}
	public void anti_Pay(int amount){
		zenvario.pay(amount);
	}
	public boolean anti_isRegistered(){
		return zenvario.isRegistered();
	}
	public void anti_showRealNameView(){
		zenvario.showRealNameView();
	}
	public void anti_login(String userId){
		zenvario.login(userId);
	}
	public void anti_loginOut(){
		zenvario.loginOut();
	}

	//author
	public void authorLogin(int type,String account){
		  // Login goes through the author helper, while isLoginDevice and authorLoginOut skip it
		  // and call YFAuthAgent directly.
		  author.login(type,account);
	  }
	public boolean isLoginDevice() {
		return YFAuthAgent.isUserLogined();
	}
	public void  authorLoginOut(){
		YFAuthAgent.signOut();
	}
	//gamecode
	public void queryCdkey(String[] code){
		gameCode.queryCdkey(code);
	}
	public void activateCdkey(String code,String uid){
		gameCode.activate(code,uid);
	}
	public String getUUID() {
		return UniversalID.getUniversalID(this);
	}
	public void initAppLog(String appId, String appName){
		// Play tracking, A/B testing and auto-start are all switched on in the config before
		// AppLog.init, since the config is read at init.
		InitConfig config = new InitConfig(appId, appName);
		config.setUriConfig(0);

		config.setEnablePlay(true);

		config.setAbEnable(true);

		config.setAutoStart(true);

		AppLog.init(this, config);

		/**
		 * Set Header Info
		 */
		HashMap<String, Object> map = new HashMap<>();
		// The header map holds fixed values (level 8, gender female) and takes nothing from the
		// arguments.
		map.put("level", 8);
		map.put("gender", "female");
		AppLog.setHeaderInfo(map);
	}
	public void setUserId(String userId){
		AppLog.setUserUniqueID(userId);
	}
	public void eventV3(String event,String json){
		Utils.log("eventV3", ""+json);
		// Malformed json is caught, its stack trace is printed and the event is dropped, so the
		// caller never sees a parse failure.
		try {
			JSONObject object=new JSONObject(json);
			AppLog.onEventV3(event,object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void eventAdClick(String adId,String price,String placeName) {
		WhalerGameHelper.adButtonClick(adId,price,placeName,null);
	}

	public void trackInstallationGAID() {
		try {
			// Any failure, whether in reading the advertising id or in building the properties, is
			// caught and printed, so no AppInstall event is sent and the caller is not told.
			String gaid = AdvertisingIdClient.getGoogleAdId(getApplicationContext());
			Utils.log("----AppInstall adid", gaid);
			JSONObject properties = new JSONObject();
			properties.put("$gaid", gaid);
			// The advertising id goes into the installation event under the property key $gaid.
			SensorsDataAPI.sharedInstance().trackInstallation("AppInstall", properties); // 触发首次激活事件
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showToast(String message) {
		Toast.makeText(getApplicationContext(), message,
				Toast.LENGTH_SHORT).show();
	}
	public void copyTextToClipboard(String value) {
		ClipboardManager clipboard = (ClipboardManager)
				getSystemService(Context.CLIPBOARD_SERVICE);
		// Only value carries data; "Label" is just the clip's description label.
		ClipData clip = ClipData.newPlainText("Label", value);
		clipboard.setPrimaryClip(clip);
	}

	public String getTextFromClipboard() {
		ClipboardManager clipboard = (ClipboardManager)
				getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = clipboard.getPrimaryClip();
		// No primary clip yields an empty string rather than null.
		if (clip == null) {
			return "";
		}
		// Only the first item is read, and coerceToText turns non-text items such as URIs into
		// text.
		ClipData.Item item = clip.getItemAt(0);
		CharSequence text = item.coerceToText(getApplicationContext());
		return text.toString();
	}
	public void showCommnetView(){
		ReviewManager manager = ReviewManagerFactory.create(this);
		// The activity is kept in a local because inside the anonymous listener this refers to the
		// listener, not the activity.
		Activity activity=this;
		// Two asynchronous steps: request a ReviewInfo, then only on success launch the flow with
		// it; the method itself returns at once.
		Task<ReviewInfo> request = manager.requestReviewFlow();
		request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
			public void onComplete(@NonNull Task<ReviewInfo> task) {
				if (task.isSuccessful()) {
					// We can get the ReviewInfo object
					Utils.log("requestReviewFlow","success ");
					ReviewInfo reviewInfo = task.getResult();
					Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
					// This listener logs success on any completion without checking the task.
					flow.addOnCompleteListener(new OnCompleteListener<Void>() {
						public void onComplete(@NonNull Task<Void> task) {
							Utils.log("launchReviewFlow","success ");
						}
					});
				} else {
					// There was some problem, continue regardless of the result.
					Utils.log("showCommnetView","failure ");
				}
			}
		});
	}
	public void showContacts(){
		List<String> permissions = new ArrayList<>();
		// Only permissions not yet granted are gathered, and no request is made when the list is
		// empty.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.READ_PHONE_STATE);
		}
		if (!permissions.isEmpty()) {
			// Request code 1 is the code onRequestPermissionsResult checks for.
			ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), 1);
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		int grantResult = 0;
		// The length check matters because the results array can be empty when the request is
		// interrupted.
		if (requestCode == 1 && grantResults.length > 0) {
			grantResult = grantResults[0];
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the auth SDK and the author helper get every result, whatever its request code,
		// before super handles it.
		YFAuthAgent.onActivityResult(requestCode, resultCode, data);
		author.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the back key does not close the game
		adSDK.onBackPressed();
	}

	@Override
	protected void onResume() {
		// super runs first, then the helpers, and AppLog's resume is paired with its call in
		// onPause.
		super.onResume();
		adSDK.onResume();

		zenvario.onResume();

		AppLog.onResume(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		//如果被打开的 Activity 的 launchMode 是 singleInstance 或者 singleTask 的话，
		//需要在 onNewIntent 中调用 SensorsDataUtils.handleSchemeUrl()处理 deeplink 数据
		SensorsDataUtils.handleSchemeUrl(this, intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		adSDK.onPause();

		zenvario.onPause();

		AppLog.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The helpers are torn down before super.onDestroy, while the activity is still valid.
		adSDK.onDestroy();

		zenvario.onDestroy();

		author.onDestroy();
		super.onDestroy();
	}
}
