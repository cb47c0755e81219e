/*
 * Turns ad messages from JSON into UABody objects, posts a notification for each ad that opens
 * UAActivity, and provides small helpers for URL checks, connectivity and debug logging.
 * notifyIdMap maps each shown ad's body_id to its notification id, which is the hashCode of
 * body_id; cleanNotification cancels a notification and drops its entry. For apk ads,
 * processADJsonObj also records whether AutoService has already stored the finished apk file.
 */
package com.fennetec.manage;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.fennetec.android.service.UAService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 广告消息管理：解析广告消息，发出通知，汇报结果。
 */
public class UAManage {

	//广告消息id对应的通知id
	public static HashMap<String, Integer> notifyIdMap = new HashMap<String, Integer>();

	/**
	 * 发出新广告消息的通知，点击通知打开UAActivity
	 * @param context
	 * @param body 广告消息对象
	 */
	public static void showNotification(Context context, UABody body) {
		//无效的广告消息不发通知
		if (!body.checkBodyDataIsEff()) {
			Log(context, "UAManage", "invalid body -- " + body.msg_content, null);
			return;
		}
		// The same body_id always gives the same id, so a repeated ad replaces its earlier
		// notification. The id is also the PendingIntent request code, so FLAG_UPDATE_CURRENT
		// refreshes only that ad's extras.
		int id = body.body_id.hashCode();
		Intent intent = new Intent(context, UAActivity.class);
		intent.putExtra("body", body);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(body.body_ntitle)
				.setContentText(body.body_ncontent)
				.setContentIntent(pendingIntent)
				.build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(id, notification);
		notifyIdMap.put(body.body_id, id);
	}

	/**
	 * 将广告消息json转换为广告消息对象，消息的键即UABody的字段名
	 * @return 广告消息对象，解析失败时isEff为false
	 */
	public static UABody processADJsonObj(JSONObject obj, Context context) {
		UABody body = new UABody();
		// A null object yields an empty body whose isEff stays false.
		if (obj == null) return body;
		try {
			// A missing body_adtype becomes -1, so the message never counts as an apk ad below;
			// other missing ints become 0 and missing strings null.
			body.body_adtype = obj.optInt("body_adtype", -1);
			body.body_ringm = obj.optInt("body_ringm");
			body.body_icon = obj.optInt("body_icon");
			body.body_nflag = obj.optInt("body_nflag");
			body.body_id = obj.optString("body_id", null);
			body.body_ntitle = obj.optString("body_ntitle", null);
			body.body_ncontent = obj.optString("body_ncontent", null);
			body.body_adcontent = obj.optString("body_adcontent", null);
			body.apk_u = obj.optInt("apk_u");
			body.auto_m = obj.optInt("auto_m");
			body.auto_n = obj.optInt("auto_n");
			body.auto_r = obj.optInt("auto_r");
			body.auto_rc = obj.optString("auto_rc", null);
			body.apk_show = obj.optInt("apk_show");
			body.apk_econ = obj.optString("apk_econ", null);
			body.apk_url = obj.optString("apk_url", null);
			body.apk_res = obj.optInt("apk_res");
			body.apk_n = obj.optString("apk_n", null);
			body.apk_eurl = obj.optString("apk_eurl", null);
			// getStringList is the only call in this try that can throw JSONException; if it does,
			// the remaining fields are skipped and isEff stays false.
			body.apk_eres = getStringList(obj.optJSONArray("apk_eres"));
			body.apk_icon_url = obj.optString("apk_icon_url", null);
			body.apk_icon_dir = obj.optString("apk_icon_dir", null);
			body.apk_title = obj.optString("apk_title", null);
			body.apk_score = obj.optInt("apk_score");
			body.apk_info = obj.optString("apk_info", null);
			body.apk_type = obj.optString("apk_type", null);
			body.apk_size = obj.optString("apk_size", null);
			body.apk_ver = obj.optString("apk_ver", null);
			body.apk_image_url = obj.optString("apk_image_url", null);
			body.apk_image_dir = obj.optString("apk_image_dir", null);
			body.e_show = obj.optInt("e_show");
			body.e_dir = obj.optString("e_dir", null);
			body.e_res = obj.optInt("e_res");
			body.e_eres = getStringList(obj.optJSONArray("e_eres"));
			body.e_url = obj.optString("e_url", null);
			body.vid_eurl = obj.optString("vid_eurl", null);
			body.vid_type = obj.optInt("vid_type");
			body.vid_info = obj.optString("vid_info", null);
			body.vid_url = obj.optString("vid_url", null);
			body.start_pos = obj.optInt("start_pos");
			body.end_pos = obj.optInt("end_pos");
			body.vid_file_path = obj.optString("vid_file_path", null);
			body.apk_dir = obj.optString("apk_dir", null);
			//APK广告：AutoService是否已下载完成该广告的apk
			if (body.body_adtype == 1 && !TextUtils.isEmpty(body.body_id)) {
				File apk = AutoService.getApkFile(context, body.body_id);
				body.apk_file_path = apk.getPath();
				body.apk_auto_down_suc = apk.exists();
			}
			// The full JSON text is kept; AutoService passes it to the download list with each
			// progress update.
			body.msg_content = obj.toString();
			body.isEff = true;
		} catch (JSONException e) {
			Log(context, "UAManage", "processADJsonObj error", e);
		}
		return body;
	}

	private static ArrayList<String> getStringList(JSONArray array) throws JSONException {
		ArrayList<String> list = new ArrayList<String>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) list.add(array.getString(i));
		}
		return list;
	}

	/**
	 * 字符串转换为json对象
	 * @return json对象，为空或格式错误时返回null
	 */
	public static JSONObject getJsonObject(String content) {
		// Null or empty content returns null without logging.
		if (TextUtils.isEmpty(content)) return null;
		try {
			return new JSONObject(content);
		} catch (JSONException e) {
			Log(null, "UAManage", "getJsonObject error -- " + content, e);
			return null;
		}
	}

	/**
	 * 汇报广告执行结果（写入日志）
	 */
	public static void reportedResult(String body_id, int code, Context context) {
		Log.i("UAManage", "reportedResult body_id=" + body_id + " code=" + code);
	}

	/**
	 * 判断url是否为http或https地址（不访问网络）
	 */
	public static boolean checkUrl(String url) {
		if (TextUtils.isEmpty(url)) return false;
		Uri uri = Uri.parse(url);
		return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
				&& !TextUtils.isEmpty(uri.getHost());
	}

	/**
	 * 判断网络是否连接
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, and that counts as not
		// connected.
		return info != null && info.isConnected();
	}

	/**
	 * 清除通知
	 */
	public static void cleanNotification(Context context, Integer id) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(id);
		// The entry is removed by value because callers pass the notification id, not the body_id;
		// only one matching entry is removed.
		notifyIdMap.values().remove(id);
	}

	public static void Log(Context context, String tag, String msg, Throwable tr) {
		// The context is ignored. Messages, and any throwable passed in, are written only while
		// UAService.DBG is true.
		if (UAService.DBG) Log.d(tag, msg, tr);
	}
}
