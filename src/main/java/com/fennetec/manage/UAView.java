/*
 * Builds an ad detail screen in code as a vertical stack: a coloured title bar with icon and
 * title, a scrolling info panel with image, star rating, size, type, version and description, a
 * WebView hidden until setLVWebUrl, and a row with download and cancel buttons. The setLV* methods
 * fill these parts; the icon and image load on background threads and their bitmaps are posted
 * back through mHandler. setLVWebUrl swaps the title bar and info panel for the page, and
 * onDestroy detaches and destroys the WebView.
 */
package com.fennetec.manage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URLConnection;
import java.net.URL;

/**
 * Self-building view of a non-video ad: a title bar, an info panel of the app, or a WebView page
 * (setLVWebUrl), and the download and cancel buttons below.
 */
public class UAView extends LinearLayout {

	Context mContext;
	/**
	 * Used to size the 48 dp icon in pixels; at density 2.0 the icon is 96×96 px.
	 */
	float density = 1;
	/**
	 * Bound to the looper of the thread that constructs the view, so the image loaders' results
	 * are posted back to that thread.
	 */
	Handler mHandler = new Handler();
	LinearLayout layout_title, layout_star;
	ScrollView sv_info;
	ImageView iv_icon, iv_image;
	TextView tv_title, tv_info, tv_size, tv_type, tv_version;
	RatingBar rb_star;
	WebView webView;
	Button bt_down, bt_cancel;

	public UAView(Context context) {
		super(context);
		mContext = context;
		density = context.getResources().getDisplayMetrics().density;
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.WHITE);

		//标题栏
		layout_title = new LinearLayout(context);
		layout_title.setOrientation(LinearLayout.HORIZONTAL);
		layout_title.setGravity(Gravity.CENTER_VERTICAL);
		// Padding here and in the other panels is in raw pixels, unlike the icon size, which is
		// scaled by density.
		layout_title.setPadding(10, 10, 10, 10);
		layout_title.setBackgroundColor(Color.rgb(50, 120, 200));
		iv_icon = new ImageView(context);
		layout_title.addView(iv_icon, new LinearLayout.LayoutParams((int) (48 * density), (int) (48 * density)));
		tv_title = new TextView(context);
		tv_title.setTextColor(Color.WHITE);
		tv_title.setTextSize(18);
		tv_title.setPadding(10, 0, 10, 0);
		layout_title.addView(tv_title, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(layout_title, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		//应用信息
		sv_info = new ScrollView(context);
		LinearLayout layout_info = new LinearLayout(context);
		layout_info.setOrientation(LinearLayout.VERTICAL);
		layout_info.setPadding(20, 10, 20, 10);
		iv_image = new ImageView(context);
		iv_image.setAdjustViewBounds(true);
		layout_info.addView(iv_image, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout_star = new LinearLayout(context);
		layout_star.setOrientation(LinearLayout.HORIZONTAL);
		layout_star.setGravity(Gravity.CENTER_VERTICAL);
		TextView tv_star = new TextView(context);
		tv_star.setTextColor(Color.BLACK);
		tv_star.setText("评分：");
		layout_star.addView(tv_star);
		rb_star = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);
		rb_star.setNumStars(5);
		// The rating is fixed at five of five stars and is display-only; no method of this view
		// changes it.
		rb_star.setRating(5);
		rb_star.setIsIndicator(true);
		layout_star.addView(rb_star);
		layout_info.addView(layout_star);
		tv_size = addTextView(layout_info);
		tv_type = addTextView(layout_info);
		tv_version = addTextView(layout_info);
		tv_info = addTextView(layout_info);
		sv_info.addView(layout_info);
		// Height 0 with weight 1 gives the info panel all the height between the title bar and the
		// buttons. The WebView uses the same params, and only one of the two is visible at a time,
		// so a GONE one takes no space.
		addView(sv_info, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		//网页
		webView = new WebView(context);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.setVisibility(View.GONE);
		addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		//按钮
		LinearLayout layout_button = new LinearLayout(context);
		layout_button.setOrientation(LinearLayout.HORIZONTAL);
		bt_down = new Button(context);
		bt_down.setText("下载");
		layout_button.addView(bt_down, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		bt_cancel = new Button(context);
		bt_cancel.setText("取消");
		layout_button.addView(bt_cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		addView(layout_button, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	private TextView addTextView(LinearLayout layout) {
		TextView textView = new TextView(mContext);
		textView.setTextColor(Color.BLACK);
		textView.setPadding(0, 5, 0, 5);
		layout.addView(textView);
		return textView;
	}

	/**
	 * 在后台线程加载网络图片，失败时图片保持为空
	 */
	private void loadImage(final ImageView imageView, final String url) {
		// A null or empty URL leaves the image unchanged.
		if (TextUtils.isEmpty(url)) return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URLConnection conn = new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					InputStream in = conn.getInputStream();
					// decodeStream returns null for data it cannot decode; then nothing is posted
					// and the image keeps its current content.
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// Posted because an ImageView may only be changed on the thread
								// that owns the view.
								imageView.setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
					UAManage.Log(mContext, "UAView", "image error -- " + url, e);
				}
			}
		}).start();
	}

	/**
	 * 显示网页
	 * @param url 网页地址
	 * @param showDownload 是否显示“下载”按钮
	 * @param showCancel 是否显示“取消”按钮
	 */
	public void setLVWebUrl(String url, boolean showDownload, boolean showCancel) {
		// No method shows the title bar and info panel again, so switching to the page cannot be
		// undone.
		layout_title.setVisibility(View.GONE);
		sv_info.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		webView.loadUrl(url);
		bt_down.setVisibility(showDownload ? View.VISIBLE : View.GONE);
		bt_cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
	}

	/**
	 * 设置是否显示星级评分
	 */
	public void setLVShowStarAndPingf(boolean isShow) {
		layout_star.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	public void setLVSoftImage(String url) {
		loadImage(iv_image, url);
	}

	public void setLVSoftInfo(String info) {
		tv_info.setText(info);
	}

	public void setLVSoftSize(String size) {
		// An empty value clears the line instead of showing the label alone; the same rule applies
		// to type and version below.
		tv_size.setText(TextUtils.isEmpty(size) ? "" : "大小：" + size);
	}

	public void setLVSoftType(String type) {
		tv_type.setText(TextUtils.isEmpty(type) ? "" : "类型：" + type);
	}

	public void setLVSoftVersion(String version) {
		tv_version.setText(TextUtils.isEmpty(version) ? "" : "版本：" + version);
	}

	public void setLVTitleIcon(String url) {
		loadImage(iv_icon, url);
	}

	public void setLVTitleText(String title) {
		tv_title.setText(title);
	}

	public void setDownButtonOnClickListener(View.OnClickListener listener) {
		bt_down.setOnClickListener(listener);
	}

	public void setCancelButtonOnClickListener(View.OnClickListener listener) {
		bt_cancel.setOnClickListener(listener);
	}

	/**
	 * 销毁网页
	 */
	public void onDestroy() {
		// The WebView is detached from the layout first, since destroy() is meant for a WebView
		// that is no longer attached.
		removeView(webView);
		webView.destroy();
	}
}
