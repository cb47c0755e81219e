/*
 * Reads a UABody from the "body" extra of the launching intent, or of a later one through
 * onNewIntent, and branches on body_adtype. Types 0 and 1 post a delayed handler chain that sets
 * portrait orientation and then builds a UAView page. Type 2 first checks that the video source
 * exists, then sets landscape and asks in a dialog whether to play it in a MediaView. Any other
 * type clears the matching notification and finishes. The handler messages work in pairs (0→1,
 * 2→3, 4→5), and user actions are reported through UAManage.reportedResult with a numeric code
 * before the activity finishes.
 */
package com.fennetec.manage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;

/**
 * 用于接受UAManage中的intent，通过intent中的广告数据，
 * 启动不同的界面进行界面展示或执行任务工作。
 * 展示界面主要分：视频、应用、网页三个。
 * 三个界面相互交叉嵌套。
 */
public class UAActivity extends Activity implements MediaView.MediaViewCallBack{

	//视频播放对象
	private MediaView mediaView;
	//广告消息对象
	private UABody uaBody;
	//非视频广告展示对象
	private UAView uaView;

	//判断是否在展示视频广告
	private boolean isPlayMedia = false;

	//负责接收消息处理，并交叉执行不同任务
	Handler handler = new Handler(){
		// Even messages only request an orientation and post their odd partner 1000 ms later, and
		// the odd messages build the screen. For example, an apk body posts 2 at 500 ms, and 3
		// then runs processApk at about 1500 ms.
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0://视频界面横屏
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				// Both messages of the pair are removed before posting, so at most one message 1
				// is pending, and a repeated message 0 cannot show the dialog twice.
				handler.removeMessages(0);
				handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(1, 1000);
				break;
			case 1://弹出视频介绍框，并询问是否播放视频
				// isPlayMedia stays false while the dialog is up, so Back reports 1006 here and
				// reports 1008 only after Play has been tapped.
				isPlayMedia = false;
				UAManage.reportedResult(uaBody.body_id, 1000,UAActivity.this);
				AlertDialog.Builder builder = new AlertDialog.Builder(UAActivity.this);
				builder.setTitle("媒体信息介绍");
				builder.setMessage(uaBody.vid_info);
				builder.setPositiveButton("播放", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//如果是播放，就记录行为，播放视频
						isPlayMedia = true;
						UAManage.reportedResult(uaBody.body_id, 1007, UAActivity.this);
						mediaView = new MediaView(UAActivity.this);
						mediaView.setMediaViewCallBack(UAActivity.this);
						//如果是播放网络视频，就要网络播放
						if (uaBody.vid_type == 1) {
							mediaView.setPlayPath(uaBody.vid_url);
						}else {//如果不是播放网络视频，就本地播放
							mediaView.setPlayPath(uaBody.vid_file_path);
						}
						setContentView(mediaView);
						mediaView.initView();
						//如果eurl可以访问，显示“了解更多”
						if (UAManage.checkUrl(uaBody.vid_eurl)) {
							mediaView.setInfoMsg(true);
						}else {
							mediaView.setInfoMsg(false);
						}
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//如果取消视频播放，记录行为，并finish
						UAManage.reportedResult(uaBody.body_id, 1006, UAActivity.this);
						finish();
					}
				});
				builder.create().show();
				break;
			case 2://展示apk界面竖屏
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				handler.removeMessages(2);
				handler.removeMessages(3);
				handler.sendEmptyMessageDelayed(3, 1000);
				break;
			case 3:
				// processApk and processShow run only from messages 3 and 5, so each builds its
				// page after the orientation request.
				processApk();
				break;
			case 4://展示执行整个过程的界面
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				handler.removeMessages(4);
				handler.removeMessages(5);
				handler.sendEmptyMessageDelayed(5, 1000);
				break;
			case 5:
				processShow();
				break;
			}
		};
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No content view is set here, and nothing is drawn until a handler stage or
		// processVideo's dialog runs.
		processIntent(getIntent());
	}

	/**
	 * 处理过程
	 * @param intent
	 */
	private void processIntent(Intent intent){
		//判断是否传递了正确的广告消息intent
		if (intent != null) {
			// The extra must hold a UABody. If it is missing, the body is null and the else branch
			// finishes.
			uaBody = (UABody)intent.getSerializableExtra("body");
			//判断是否传递了正确的广告消息数据对象
			if (uaBody != null) {
				switch(uaBody.body_adtype){
				case 0://如果是展示广告
					handler.removeMessages(4);
					handler.removeMessages(5);
					handler.sendEmptyMessageDelayed(4, 500);//延时将初始化展示界面放入到任务中去
					break;
				case 1://如果是下载安装广告
					handler.removeMessages(2);
					handler.removeMessages(3);
					handler.sendEmptyMessageDelayed(2, 500);//延时将初始化apk界面放入到任务中去
					break;
				case 2://如果是视频广告
					processVideo();
					break;
				default://如果都不是
					// Every path that abandons an ad removes the notification whose id notifyIdMap
					// holds for body_id, if one is recorded, before finishing.
					if (UAManage.notifyIdMap.get(uaBody.body_id) != null) {
						UAManage.cleanNotification(UAActivity.this, UAManage.notifyIdMap.get(uaBody.body_id));
					}
					finish();//结束Activity
					break;
				}
			}else {
				//如果没有广告消息数据对象
				finish();
			}
		}
	}

	/**
	 * 处理视频广告
	 */
	private void processVideo(){
		//判断视频是否可以播放
		if ((UAManage.checkUrl(uaBody.vid_url) && uaBody.vid_type == 1) || (!TextUtils.isEmpty(uaBody.vid_file_path) && new File(uaBody.vid_file_path.replace("file://", "")).exists())) {
			//延时将视界面处理放入到任务中去
			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(0, 500);
		}else {
			//如果视频不可以用。结束当前Activity
			if (UAManage.notifyIdMap.get(uaBody.body_id) != null) {
				UAManage.cleanNotification(UAActivity.this, UAManage.notifyIdMap.get(uaBody.body_id));
			}
			finish();
		}
	}

	/**
	 * 展示过程，执行过程中，提供“取消”按钮
	 */
	private void processShow(){
		//如果展示任务需要显示
		if (uaBody.e_show == 0) {
			//如果任务需要执行的urL可以访问
			if (!TextUtils.isEmpty(uaBody.e_url) && UAManage.checkUrl(uaBody.e_url)) {
				//初始化非视频展示界面对象
				uaView = new UAView(UAActivity.this);
				//根据展示是否有预加载资源，判断是否进行本地展示。
				if(!TextUtils.isEmpty(uaBody.e_dir) && new File(uaBody.e_dir.replace("file://", "")).exists()) uaView.setLVWebUrl(uaBody.e_dir, false, true);
				else uaView.setLVWebUrl(uaBody.e_url, false, true);
				// A preloaded e_dir that exists takes priority over e_url, but e_url must still
				// pass checkUrl even when the local copy is shown.
				setContentView(uaView);//显示界面
				//设置“取消”按钮点击事件
				uaView.setCancelButtonOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//汇报取消结果。并finish
						UAManage.reportedResult(uaBody.body_id, 1006, UAActivity.this);
						if (UAManage.notifyIdMap.get(uaBody.body_id) != null) {
							UAManage.cleanNotification(UAActivity.this, UAManage.notifyIdMap.get(uaBody.body_id));
						}
						finish();
					}
				});
				// 1000 is reported only after the page and its cancel listener are in place.
				UAManage.reportedResult(uaBody.body_id, 1000,UAActivity.this);
			}else {
				//如果url不可以访问，进行finish
				if (UAManage.notifyIdMap.get(uaBody.body_id) != null) {
					UAManage.cleanNotification(UAActivity.this, UAManage.notifyIdMap.get(uaBody.body_id));
				}
				finish();
			}
		}else {
			//如果展示任务不显示。进行汇报，并释放手机默认浏览，打开urL
			UAManage.reportedResult(uaBody.body_id, 1000,UAActivity.this);
			// A nonzero e_show skips checkUrl and hands e_url to whatever app handles ACTION_VIEW.
			// NEW_TASK is set because the new activity runs in its own task, and this activity
			// finishes at once.
			Uri uri = Uri.parse(uaBody.e_url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					|Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 处理APK应用消息
	 */
	private void processApk(){
		//初始化非视频展示界面对象
		uaView = new UAView(UAActivity.this);
		// When apk_show is 1, a web page from apk_dir or apk_eurl is shown, and any other value
		// builds the native detail page from the apk_* fields.
		if (uaBody.apk_show == 1) {//如果APK任务需要进行eurl展示
			if (!TextUtils.isEmpty(uaBody.apk_eurl) && UAManage.checkUrl(uaBody.apk_eurl)) {//如果eurl可以访问
				//根据展示是否有预加载资源，判断是否进行本地展示。
				if(!TextUtils.isEmpty(uaBody.apk_dir) && new File(uaBody.apk_dir.replace("file://", "")).exists()) uaView.setLVWebUrl(uaBody.apk_dir, true, true);
				else uaView.setLVWebUrl(uaBody.apk_eurl, true, true);
			}else {
				//如果eurl不可以访问，进行finish
				if (UAManage.notifyIdMap.get(uaBody.body_id) != null) {
					UAManage.cleanNotification(UAActivity.this, UAManage.notifyIdMap.get(uaBody.body_id));
				}
				finish();
				// Returning here skips setContentView, the 1000 report and the button listeners
				// for an activity that is already finishing.
				return;
			}
		}else {//不进行eurl展示
			// apk_score 0 is passed as true, so the rating stars are shown only for 0.
			uaView.setLVShowStarAndPingf(uaBody.apk_score == 0);//设置星级是否显示
			uaView.setLVSoftImage(uaBody.apk_image_url);//设置apk展示图片urL
			uaView.setLVSoftInfo(uaBody.apk_info);//设置apk信息
			uaView.setLVSoftSize(uaBody.apk_size);//设置apk大小
			uaView.setLVSoftType(uaBody.apk_type);//设置apk类型
			uaView.setLVSoftVersion(uaBody.apk_ver);//设置apk版本
			uaView.setLVTitleIcon(uaBody.apk_icon_url);//设置apk标题icon
			uaView.setLVTitleText(uaBody.apk_title);//设置apk标题
		}
		setContentView(uaView);//显示apk展示界面
		UAManage.reportedResult(uaBody.body_id, 1000,UAActivity.this);

		//设置“下载”按钮事件
		uaView.setDownButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When apk_auto_down_suc is set, showInstallView opens the installer if
				// apk_file_path exists and then finishes. finish() only schedules destruction, so
				// the report and cleanup below still run.
				if (uaBody.apk_auto_down_suc) {//如果已经存在预下载apk，就进行安装展示
					showInstallView();
					UAManage.reportedResult(uaBody.body_id, 1007, UAActivity.this);
					if (UAManage.notifyIdMap.get(uaBody.body_id) != null) {
						UAManage.cleanNotification(UAActivity.this, UAManage.notifyIdMap.get(uaBody.body_id));
					}
				}else {//如果没有下载apk
					// When online, the body goes to AutoService, and the ad is also written to
					// downlist with positions 0, 0, which sets its repeat counter to 0.
					if (UAManage.isConnected(UAActivity.this)) {//如果网络存在，就进行AutoService处理
						//汇报下载行为，并开启AutoService，finish
						UAManage.reportedResult(uaBody.body_id, 1007, UAActivity.this);
						Intent service = new Intent(UAActivity.this, AutoService.class);
						service.putExtra("body", uaBody);
						getApplicationContext().startService(service);
						UADBHelper.updateData(UAActivity.this, uaBody.body_id, uaBody.msg_content, 0, 0);
						if (UAManage.notifyIdMap.get(uaBody.body_id) != null) {
							UAManage.cleanNotification(UAActivity.this, UAManage.notifyIdMap.get(uaBody.body_id));
						}
						finish();
					}else {//如果网络不存在，就弹出窗口进行询问
						// When offline, nothing is started. The ad is only stored in downlist so
						// that readData can return it later, until its repeat counter passes 15.
						AlertDialog.Builder builder = new AlertDialog.Builder(UAActivity.this);
						builder.setMessage("无法找到网络，任务将在网络恢复后执行。");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//将广告任务放入到DB中，继续等待下次网络链接。并finish
								UADBHelper.updateData(UAActivity.this, uaBody.body_id, uaBody.msg_content, 0, 0);
								if (UAManage.notifyIdMap.get(uaBody.body_id) != null) {
									UAManage.cleanNotification(UAActivity.this, UAManage.notifyIdMap.get(uaBody.body_id));
								}
								finish();
							}
						});
						builder.create().show();
					}
				}
			}
		});

		//设置“取消”按钮事件
		uaView.setCancelButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel reports 1006 and finishes without touching the notification.
				UAManage.reportedResult(uaBody.body_id, 1006, UAActivity.this);
				finish();
			}
		});
	}

	/**
	 * 安装apk进行展示
	 */
	public void showInstallView(){
		if (!TextUtils.isEmpty(uaBody.apk_file_path) && new File(uaBody.apk_file_path).exists()) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction("android.intent.action.VIEW");
			intent.setDataAndType(Uri.fromFile(new File(uaBody.apk_file_path)), "application/vnd.android.package-archive");
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Completion and errors finish silently, while a user close reports 1008 first.
	 */
	@Override
	public void onCompletion() {
		finish();
	}

	@Override
	public void onError() {
		finish();
	}

	@Override
	public void onClose() {
		UAManage.reportedResult(uaBody.body_id, 1008, UAActivity.this);
		finish();
	}

	//了解更多时，进行释放手机默认的浏览器执行。
	@Override
	public void onClick() {
		// If vid_eurl fails checkUrl, the click does nothing and playback carries on.
		if (UAManage.checkUrl(uaBody.vid_eurl)) {
			UAManage.reportedResult(uaBody.body_id, 1005,UAActivity.this);
			Uri uri = Uri.parse(uaBody.vid_eurl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					|Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		//丢弃尚未执行的延时消息
		handler.removeCallbacksAndMessages(null);
		// mediaView is set only after Play is tapped, and uaView only after processApk or a shown
		// processShow page, so either may still be null here.
		if (mediaView != null) {
			mediaView.onMediaStop();
		}
		if (uaView != null) {
			uaView.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports 1008 during playback and 1006 otherwise, then finishes and still passes the
		// event on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isPlayMedia) {
				UAManage.reportedResult(uaBody.body_id, 1008, UAActivity.this);
			}else {
				UAManage.reportedResult(uaBody.body_id, 1006, UAActivity.this);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// processIntent replaces uaBody, so any stage message still pending reads the new body
		// when it runs.
		processIntent(intent);
	}
}
