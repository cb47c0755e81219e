/*
 * A self-building video player view: initView adds a full-size SurfaceView, a hidden hint bar at
 * the top, a close button at the top right, and a bottom bar holding play/pause, elapsed time, a
 * weighted progress bar and total time. Playback begins only when the surface is created, which
 * prepares the player for filePath and starts it. startMedia also launches a thread that reads the
 * position about once a second and hands it to mHandler, which updates the time text and progress
 * bar. Completion, player errors, the close button and taps on the video all end in onMediaStop,
 * which releases the player and ends that thread. setPlayPath and initView must both run before
 * the surface appears, since startMedia uses the controls without null checks.
 */
package com.fennetec.manage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class MediaView extends RelativeLayout implements SurfaceHolder.Callback,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	MediaPlayer mediaPlayer;
	int videoWidth;
	int videoHeight;
	/**
	 * Display density used to turn dp sizes into pixels; it stays 1 until initView reads the real
	 * value.
	 */
	float density = 1;
	/**
	 * Read only in surfaceCreated, so changing it after the surface exists has no effect until the
	 * surface is created again.
	 */
	String filePath;
	LinearLayout layout;
	RelativeLayout.LayoutParams layoutParams;
	ImageButton ib_play, ib_close;
	TextView tv_msg, tv_time1, tv_time2;
	ProgressBar progressBar;
	MediaViewCallBack mediaViewCallBack;
	Context mContext;
	/**
	 * isPlay selects what the play button does, isRun keeps the position thread looping, and
	 * isSetMediaViewCallBack guards every callback call so a null callback is never invoked.
	 */
	boolean isPlay, isRun, isSetMediaViewCallBack;

	/**
	 * 播放窗口的回调接口
	 * 
	 */
	public interface MediaViewCallBack {
		/**
		 * 视频播放完成时调用
		 */
		void onCompletion();

		/**
		 * 播放窗口时发生错误时调用
		 */
		void onError();

		/**
		 * 当播放窗口关闭时调用
		 */
		void onClose();

		/**
		 * 播放窗口中，点击屏幕时调用
		 */
		void onClick();
	}

	public MediaView(Context context) {
		this(context, null);
	}

	public MediaView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MediaView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * 设置当播放窗口对应外部界面接口事件的回调
	 * 
	 * @param mediaViewCallBack
	 */
	public void setMediaViewCallBack(MediaViewCallBack mediaViewCallBack) {
		this.mediaViewCallBack = mediaViewCallBack;
		// Passing null clears the flag, which silences all four callbacks.
		isSetMediaViewCallBack = mediaViewCallBack != null;
	}

	/**
	 * 设置播放路径
	 * 
	 * @param path
	 *            播放路径
	 */
	public void setPlayPath(String path) {
		filePath = path;
	}

	/**
	 * 初始化界面
	 */
	public void initView() {
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		// Must be read before the close button and progress bar are sized below, as both multiply
		// by it.
		density = mContext.getResources().getDisplayMetrics().density;

		RelativeLayout.LayoutParams surfaceParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		surfaceParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		surfaceView = new SurfaceView(mContext);
		this.addView(surfaceView, surfaceParams);
		surfaceHolder = surfaceView.getHolder();
		// Registering here makes surfaceCreated, and so playback, follow once the view is attached
		// and its surface exists.
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A tap on the video releases the player before reporting the click, so playback
				// does not resume afterwards.
				onMediaStop();
				if (isSetMediaViewCallBack) {
					mediaViewCallBack.onClick();
				}
			}
		});

		RelativeLayout.LayoutParams infoMsgParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		infoMsgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		tv_msg = new TextView(mContext);
		tv_msg.setText("点击屏幕跳转到信息页面");
		tv_msg.setVisibility(View.GONE);
		tv_msg.setPadding(20, 5, 20, 5);
		tv_msg.setGravity(Gravity.CENTER);
		tv_msg.setBackgroundColor(Color.argb(80, 255, 255, 255));
		tv_msg.setTextColor(Color.WHITE);
		this.addView(tv_msg, infoMsgParams);

		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
				(int) (30 * density), (int) (30 * density));
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ib_close = new ImageButton(mContext);
		ib_close.setPadding(10, 15, 15, 10);
		ib_close.setBackgroundColor(Color.TRANSPARENT);
		// Falls back to the platform delete icon when the asset cannot be opened or does not
		// decode to a bitmap.
		try (InputStream delete = mContext.getAssets().open("delete")) {
			Bitmap bitmap = BitmapFactory.decodeStream(delete);
			if (bitmap != null) {
				ib_close.setImageBitmap(bitmap);
			} else {
				ib_close.setImageResource(android.R.drawable.ic_delete);
			}
		} catch (IOException e1) {
			ib_close.setImageResource(android.R.drawable.ic_delete);
		}
		ib_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSetMediaViewCallBack) {
					// Here the callback runs before the player is released, the reverse of the tap
					// handler.
					mediaViewCallBack.onClose();
				}
				onMediaStop();
			}
		});
		this.addView(ib_close, closeParams);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setBackgroundColor(Color.argb(55, 0, 0, 0));
		this.addView(layout, params);

		LinearLayout.LayoutParams lpParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpParams.setMargins(10, 0, 10, 0);
		ib_play = new ImageButton(mContext);
		ib_play.setBackgroundColor(Color.TRANSPARENT);
		ib_play.setImageResource(android.R.drawable.ic_media_play);
		ib_play.setPadding(10, 0, 10, 0);
		ib_play.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Toggles on isPlay rather than the player state. Once onMediaStop has nulled the
				// player, onMediaStart does nothing, so the button cannot restart playback.
				if (isPlay) {
					onMediaPause();
				} else {
					onMediaStart();
				}
			}
		});
		layout.addView(ib_play, lpParams);

		LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tv_time1 = new TextView(mContext);
		tv_time1.setTextColor(Color.WHITE);
		layout.addView(tv_time1, timeParams);

		LinearLayout.LayoutParams pbParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				(int) (11 * density));
		// Weight 1 lets the bar take all width left between the two time labels.
		pbParams.weight = 1;
		pbParams.setMargins(10, 10, 10, 10);
		progressBar = new ProgressBar(mContext, null, 0);
		progressBar.setIndeterminate(false);
		progressBar.setProgressDrawable(mContext.getResources().getDrawable(
				android.R.drawable.progress_horizontal));
		progressBar.setIndeterminateDrawable(mContext.getResources()
				.getDrawable(android.R.drawable.progress_horizontal));
		progressBar.setMinimumHeight(20);
		layout.addView(progressBar, pbParams);

		LinearLayout.LayoutParams msParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		msParams.setMargins(0, 0, 10, 0);
		tv_time2 = new TextView(mContext);
		tv_time2.setTextColor(Color.WHITE);
		layout.addView(tv_time2, msParams);

	}

	/**
	 * 设置是否显示点击屏幕跳转到信息页面的提示
	 * 
	 * @param isShow
	 *            true 显示，false 隐藏
	 */
	public void setInfoMsg(boolean isShow) {
		// Safe to call before initView; it then does nothing.
		if (tv_msg != null)
			tv_msg.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * Message 1 carries the playback position in milliseconds in arg1. Because the progress max is
	 * the duration in milliseconds, arg1 can be written to the bar directly.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				tv_time1.setText(getTimeStr(msg.arg1));
				progressBar.setProgress(msg.arg1);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		onMediaStop();
		if (isSetMediaViewCallBack) {
			mediaViewCallBack.onCompletion();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Reads the field rather than mp; both refer to the same player while it is live. The
		// surface buffer is then fixed to the video's pixel size.
		videoWidth = mediaPlayer.getVideoWidth();
		videoHeight = mediaPlayer.getVideoHeight();
		surfaceHolder.setFixedSize(videoWidth, videoHeight);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mediaPlayer, int arg1) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		try {
			// An empty or null path reports onError and plays nothing. Exceptions from
			// setDataSource or prepare stop the player and report onError as well.
			if (!TextUtils.isEmpty(filePath)) {
				UAManage.Log(mContext, "MediaPlay", "file path is -- "
						+ filePath, null);
				startMedia(filePath);
			} else {
				UAManage.Log(mContext, "MediaPlay",
						"file path is error -- " + filePath, null);
				if (isSetMediaViewCallBack) {
					mediaViewCallBack.onError();
				}
			}
		} catch (Exception e) {
			UAManage.Log(mContext, "MediaPlay", " error ", e);
			onMediaStop();
			if (isSetMediaViewCallBack) {
				mediaViewCallBack.onError();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
	}

	private void startMedia(String path) throws IllegalStateException,
			IOException {

		// Reuses an existing player by resetting it to the idle state so a new data source can be
		// set.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		} else {
			mediaPlayer.reset();
		}

		mediaPlayer.setDataSource(path);
		mediaPlayer.setDisplay(surfaceHolder);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnErrorListener(this);
		// Synchronous prepare blocks the calling thread until the source is ready, so duration is
		// known right after.
		mediaPlayer.prepare();
		// Must come before the thread starts, because it sets isRun. Without it, the loop
		// condition would fail at once and the thread would exit.
		onMediaStart();
		ib_play.setImageResource(android.R.drawable.ic_media_pause);
		int len = mediaPlayer.getDuration();
		tv_time2.setText(getTimeStr(len));
		// With a 90000 ms video, the label shows 01:30 and the bar runs from 0 to 90000.
		progressBar.setMax(len);

		// Posts the playback position to the UI once a second while playing
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The loop ends once onMediaStop() clears isRun or nulls the player. Pausing keeps
				// the thread alive and only skips posts. The player is used under the lock that
				// onMediaStop() releases it under.
				while (isRun && mediaPlayer != null) {
					synchronized (MediaView.this) {
						if (mediaPlayer != null && mediaPlayer.isPlaying()) {
							try {
								mHandler.sendMessage(mHandler.obtainMessage(1,
										mediaPlayer.getCurrentPosition(), 0));
							} catch (Exception e) {
								if (isSetMediaViewCallBack) {
									mediaViewCallBack.onError();
								}
							}
						}
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						UAManage.Log(mContext, "MediaPlay",
								" Thread error  ", e);
					}
				}
			}
		}).start();
	}

	/**
	 * 暂停播放
	 */
	public void onMediaPause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			isPlay = false;
			if (ib_play != null) {
				ib_play.setImageResource(android.R.drawable.ic_media_play);
			}
		}
	}

	/**
	 * 开始播放
	 */
	public void onMediaStart() {
		// Does nothing when the player is already playing or has been released, so repeated calls
		// do not restart playback.
		if (mediaPlayer != null && mediaPlayer.isPlaying() == false) {
			mediaPlayer.start();
			isPlay = true;
			isRun = true;
			if (ib_play != null) {
				ib_play.setImageResource(android.R.drawable.ic_media_pause);
			}
		}
	}

	/**
	 * 停止与关闭播放
	 */
	public synchronized void onMediaStop() {
		// Runs under the same lock as the thread's position read, so the release cannot happen in
		// the middle of a getCurrentPosition call.
		isRun = false;
		isPlay = false;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * 设置播放位置
	 * 
	 * @param position
	 *            位置
	 */
	public void setToPosition(int position) {
		// Resumes playing after the seek even if playback was paused, and shows it as playing.
		if (mediaPlayer != null) {
			// Pausing first clears isPlaying, so onMediaStart will call start again after the
			// seek.
			mediaPlayer.pause();
			mediaPlayer.seekTo(position);
			onMediaStart();
		}
	}

	/**
	 * Formats milliseconds as mm:ss with hours dropped. 754000 gives 12 minutes 34 seconds, so
	 * "12:34". 3661000 leaves 61000 after the hour modulus, giving "01:01".
	 */
	private String getTimeStr(int mills) {
		String str = "";
		int rmin = (mills % (1000 * 60 * 60)) / (1000 * 60);
		int rsec = ((mills % (1000 * 60 * 60)) % (1000 * 60)) / 1000;
		if (rmin == 0) {
			str += "00";
		} else if (rmin > 0 && rmin < 10) {
			str += "0" + rmin;
		} else {
			str += "" + rmin;
		}
		str += ":";
		if (rsec == 0) {
			str += "00";
		} else if (rsec > 0 && rsec < 10) {
			str += "0" + rsec;
		} else {
			str += rsec;
		}
		return str;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		onMediaStop();
		if (isSetMediaViewCallBack) {
			mediaViewCallBack.onError();
		}
		// Returning false tells MediaPlayer the error was not handled; the player has already been
		// released and the callback notified.
		return false;
	}

	/**
	 * 获取当前播放到的位置，单位毫秒
	 * 
	 * @return 当前播放位置，未播放时为 0
	 */
	public int getMediaPlayPosition() {
		// Returns 0 before playback starts and after any stop, because the player is null then.
		return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
	}

}
