/*
 * Downloads files by starting one AsyncHttpFileRequest per call and reports each outcome to native
 * code. enqueueDownload creates the local folder, moves any existing local file aside as ".old",
 * derives the download id from the local name's hash and records the requested callback thread in
 * m_request_args_map. On success the listener deletes the ".old" copy; on failure it moves it back
 * over the local file. Either way it removes the id's thread choice and calls the matching native
 * method on that thread. The pause and resume hooks do nothing.
 */
package com.selnedor.game.util;

import android.net.Uri;
import android.util.Log;

import com.selnedor.game.shared.GameActivityBase;

import java.io.File;

public class TinyFileDownloadManager extends FileDownloadManagerBase {

	public TinyFileDownloadManager(GameActivityBase activity) {
		super( activity );
	}
	
	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public long enqueueDownload(final String remote_fname, final String local_fname, final ExecThreadType exec_thread_type)
	{
        Log.d("DownloadFileManager::enqueueDownload", remote_fname + " -> " + local_fname);
		// Empty names return 0 without starting anything.
		if ( remote_fname.isEmpty() || local_fname.isEmpty() ) {
			Log.e("DownloadFileManager::enqueueDownload", "remote/local filename is empty");
			return 0;
		}

		long download_id = 0;
	
		File file = new File(local_fname);
		if (file.getParent() != null ) {
			File parent = new File(file.getParent());
			parent.mkdirs();
		}
		
		Uri destination = Uri.parse(file.getAbsoluteFile().toURI().toASCIIString());
		Uri remote_uri = Uri.parse(remote_fname);
		
		// Keeps the previous file, e.g. "/d/a.json" becomes "/d/a.json.old"; an earlier ".old"
		// copy is handed to FileUtil.move as the target.
		if ( file.exists() ) {
			// keep the old file aside; it is restored if the download fails
			FileUtil.move(local_fname, local_fname + ".old");
		}
		
		// identify the download by the local file name's hash
		download_id = local_fname.hashCode();
		
		// Casting back to int loses nothing, because the id came from an int hash.
		final AsyncHttpFileRequest fileDownload = new AsyncHttpFileRequest((int) download_id, new AsyncHttpFileRequest.Listener() {

			@Override
			public void onRequestSucceeded(final int cookie, final AsyncHttpFileRequestParam request_param) {
				Log.d("DownloadFileManager", "download succeeded: " + request_param.out);
				ExecThreadType exec_thread_type = ExecThreadType.ETT_DEFAULT;
				// The cookie is widened to match the long map keys; with no stored entry the
				// callback runs on the listener's own thread via ETT_DEFAULT.
				if ( m_request_args_map.containsKey((long) cookie) ) {
					exec_thread_type = m_request_args_map.remove((long) cookie);
				}
				Log.d("DownloadFileManager", "Callback is going to run on " + exec_thread_type + " thread.");			
				
				final File local_file;
				try {
					// request_param.out is read as a URI and only its path is kept; if that
					// throws, the method returns without notifying native code.
					Uri out_uri = Uri.parse(request_param.out);
					local_file = new File(out_uri.getPath());						
				} catch( Exception exception ) {
					Log.e("Exception", exception.getMessage());
	                return;
				}
				
	            try {
                    // The download replaced the file, so the backup is dropped; a delete failure
                    // is logged and does not stop the notification.
                    final File oldFile = new File(local_file.getAbsolutePath() + ".old");
                    if (oldFile.exists() == true) {
                        oldFile.delete();
                    }
	            } catch( Exception exception ) {
	    			Log.e("Exception", exception.getMessage());
	            }                

                // Native code receives the absolute path, which can differ from the name passed to
                // enqueueDownload if that name was relative.
                final String local_fname = local_file.getAbsolutePath();
				
				Log.d("DownloadFileManager", "download succeeded: " + local_fname);
				switch ( exec_thread_type ) {
				case ETT_GL_THREAD:
					m_activity.runOnGlSurface(new Runnable() {
						@Override
						public void run() {
							nativeOnOneDownloadSucceeded(cookie, request_param.in, local_fname);
						}});
					break;
				case ETT_UI_THREAD:					
					m_activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							nativeOnOneDownloadSucceeded(cookie, request_param.in, local_fname);
						}});
					break;
				default:
					// Runs synchronously on the thread that invoked the listener.
					nativeOnOneDownloadSucceeded(cookie, request_param.in, local_fname);
					break;
				}
			}

			@Override
			public void onRequestFailed(final int cookie, final AsyncHttpFileRequestParam request_param) {
				ExecThreadType exec_thread_type = ExecThreadType.ETT_DEFAULT;
				if ( m_request_args_map.containsKey((long) cookie) ) {
					exec_thread_type = m_request_args_map.remove((long) cookie);
				}
				Log.d("DownloadFileManager", "Callback is going to run on " + exec_thread_type + " thread.");			
			
				
				final File local_file;
				try {
					Uri out_uri = Uri.parse(request_param.out);
					local_file = new File(out_uri.getPath());						
				} catch( Exception exception ) {
					Log.e("Exception", exception.getMessage());
	                return;
				}
				
	            Log.d("DownloadFileManager", "download failed: " + local_file.getAbsolutePath());

	            final String local_file_path = local_file.getAbsolutePath();
                try {
                    final File oldFile = new File(local_file_path + ".old");
                    if (oldFile.exists() == true) {
                        // Moves the saved previous version back over the local file so a failed
                        // download leaves the old content in place.
                        FileUtil.move(oldFile, local_file);
                    }
	            } catch( Exception exception ) {
	    			Log.e("Exception", exception.getMessage());
	            }				
	            
				switch ( exec_thread_type ) {
				case ETT_GL_THREAD:
					m_activity.runOnGlSurface(new Runnable() {
						@Override
						public void run() {
							nativeOnOneDownloadFailed(cookie, request_param.in, local_file_path);
						}});
					break;
				case ETT_UI_THREAD:					
					m_activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							nativeOnOneDownloadFailed(cookie, request_param.in, local_file_path);
						}});
					break;
				default:
					nativeOnOneDownloadFailed(cookie, request_param.in, local_file_path);
					break;
				}
			}				
		
		}) ;
		
		fileDownload.execute(new AsyncHttpFileRequestParam(remote_fname, local_fname));
		// The thread choice is stored after the request starts; a callback that runs before this
		// line finds no entry and falls back to ETT_DEFAULT.
		m_request_args_map.put(download_id, exec_thread_type);
		
		Log.d("DownloadFileManager", "start download of " + remote_uri.toString());		
		
		return download_id;
	}
}
