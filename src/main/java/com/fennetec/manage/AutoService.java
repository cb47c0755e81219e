/*
 * Downloads an ad's apk over HTTP into a temporary file, resuming from the byte offset saved in
 * the download list, and opens the system installer once the file is complete. Each start carries
 * a UABody. downIds allows only one download thread per body_id, and stopSelf(startId) lets the
 * service stop once no later start is pending. Progress is written through UADBHelper; a failure
 * keeps the entry and a finished download deletes it.
 */
package com.fennetec.manage;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;

/**
 * 下载apk广告的apk文件（断点续传），更新下载列表，下载完成后打开安装界面。
 */
public class AutoService extends Service {

	//正在下载的广告消息id
	private final HashSet<String> downIds = new HashSet<String>();

	/**
	 * 广告的apk文件，在外部文件目录下（没有时在文件目录下）
	 */
	static File getApkFile(Context context, String body_id) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) dir = context.getFilesDir();
		return new File(dir, body_id + ".apk");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final UABody body = (UABody) intent.getSerializableExtra("body");
		if (body != null) {
			synchronized (downIds) {
				// A second start for a body_id that is already downloading returns at once, so two
				// threads never write the same temp file.
				if (!downIds.add(body.body_id)) return START_NOT_STICKY;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					downApk(body);
					synchronized (downIds) {
						downIds.remove(body.body_id);
					}
					stopSelf(startId);
				}
			}).start();
		}
		return START_NOT_STICKY;
	}

	/**
	 * 下载apk，已下载部分存在时从start_pos继续
	 */
	private void downApk(UABody body) {
		File file = getApkFile(this, body.body_id);
		File temp = new File(file.getPath() + ".tmp");
		// Resumes only when the temp file already holds at least start_pos bytes; e.g. start_pos
		// 204800 with a 150000-byte file restarts at 0.
		int pos = temp.exists() && temp.length() >= body.start_pos ? body.start_pos : 0;
		int end = 0;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(body.apk_url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (pos > 0) conn.setRequestProperty("Range", "bytes=" + pos + "-");
			int code = conn.getResponseCode();
			//服务器不支持断点续传时从头下载
			if (code == HttpURLConnection.HTTP_OK) pos = 0;
			else if (code != HttpURLConnection.HTTP_PARTIAL) throw new IOException("response code " + code);
			// end is the expected final size: resuming at 204800 with a Content-Length of 300000
			// gives 500000. Without a length it stays 0 and the size check below is skipped.
			if (conn.getContentLength() > 0) end = pos + conn.getContentLength();

			InputStream in = conn.getInputStream();
			RandomAccessFile out = new RandomAccessFile(temp, "rw");
			try {
				// Truncating to pos drops any bytes past it, e.g. after a 200 reply resets pos to
				// 0, so old data never trails the new download.
				out.setLength(pos);
				out.seek(pos);
				byte[] buffer = new byte[8192];
				int saved = pos;
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					pos += len;
					//每下载100K更新一次下载列表
					if (pos - saved >= 102400) {
						UADBHelper.updateData(this, body.body_id, body.msg_content, pos, end);
						saved = pos;
					}
				}
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
			if (end > 0 && pos != end) throw new IOException("incomplete " + pos + "/" + end);
			if (!temp.renameTo(file)) throw new IOException("rename failed " + file);
		} catch (Exception e) {
			//下载失败，保留下载列表中的任务，等待下次RTC执行
			UAManage.Log(this, "AutoService", "download failed -- " + body.apk_url, e);
			// The offset reached so far is saved so the next RTC run can resume from it.
			if (pos > 0) UADBHelper.updateData(this, body.body_id, body.msg_content, pos, end);
			return;
		}
		UADBHelper.deleteData(this, body.body_id);
		//打开安装界面
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}
}
