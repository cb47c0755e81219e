/*
 * Downloads files through the system DownloadManager into a replacement directory, then moves each
 * finished file back under the activity's writable path and reports it by id to
 * nativeOnOneDownloadSucceeded or nativeOnOneDownloadFailed. enqueueDownload rewrites the target
 * path, moves any existing file aside as a ".old" copy and records which thread the callback
 * should run on. The broadcast receiver, registered in onResume and removed in onPause, looks up
 * the finished download, deletes or restores the ".old" copy, and dispatches the callback on the
 * recorded thread.
 */
package com.selnedor.game.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.selnedor.game.shared.GameActivityBase;

import java.io.File;

public class DownloadFileManager extends FileDownloadManagerBase
{
	/**
	 * Field initializers run after the constructor's super call, so the inherited m_activity is
	 * already set here.
	 */
	private DownloadManager m_download_manager = (DownloadManager)m_activity.getSystemService(Context.DOWNLOAD_SERVICE);
	
	public DownloadFileManager(GameActivityBase activity)
	{
		super(activity);
	}
	
	@Override
	public void onResume()
	{
		// Completions broadcast while the activity is paused are not seen by this receiver.
		m_activity.registerReceiver(m_download_receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	@Override
	public void onPause()
	{
		// Must pair with onResume: unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		m_activity.unregisterReceiver(m_download_receiver);
	}
	
	@Override
	public long enqueueDownload(String remote_fname, String local_fname, ExecThreadType exec_thread_type)
	{
		Log.d("DownloadFileManager::enqueueDownload", remote_fname + " -> " + local_fname);
		
		// Stays 0 when the request is rejected; a real id comes only from enqueue.
		long download_id = 0;
		if( remote_fname.isEmpty() 
		 || local_fname.isEmpty() 
		 || m_replacement_path == null
		 || m_replacement_path.isEmpty()
		)
		{
			Log.e("DownloadFileManager::enqueueDownload", "remote/local filename is empty or replacement path is illegal");
		}
		// writable path == game data path. path must be on external storage
		else if(m_activity.getWritablePath().equalsIgnoreCase(m_replacement_path))
		{
			Log.e("DownloadFileManager::enqueueDownload", "writable path == game data path. Path must be on external storage");
		}
		else 
		{	
			// Swaps every occurrence of the writable path for the replacement path: with writable
			// "/w" and replacement "/r", "/w/a.pak" becomes "/r/a.pak". A name without "/w" is
			// left unchanged.
			local_fname = local_fname.replace(m_activity.getWritablePath(), m_replacement_path);
						
			File file = new File(local_fname);			
			if(file.getParent() != null)
			{
				File file_dir = new File(file.getParent());
				// Creates the destination's parent folders before the destination URI is handed to
				// DownloadManager.
				file_dir.mkdirs();
			}
			
			// The destination must be a file: URI; building it from File.toURI percent-encodes
			// characters such as spaces.
			Uri local_uri = Uri.parse(file.getAbsoluteFile().toURI().toASCIIString());
			Uri remote_uri = Uri.parse(remote_fname);
			
			// An existing file is moved aside to name.old instead of being overwritten; the
			// receiver deletes it on success or moves it back on failure.
			if(file.exists())
			{
				FileUtil.move(local_fname, local_fname + ".old");
			}
			
			DownloadManager.Request request = new DownloadManager.Request(remote_uri);
			// Allows Wi-Fi or mobile but not roaming, and hides the download from the Downloads
			// app.
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
			request.setAllowedOverRoaming(false);
			request.setDestinationUri(local_uri);
			request.setVisibleInDownloadsUi(false);
			
			// setNotificationVisibility exists only from Honeycomb on.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
			}
			
			download_id = m_download_manager.enqueue(request);
	        // Records the callback thread per id; the receiver removes the entry when it handles
	        // that id.
	        m_request_args_map.put(download_id, exec_thread_type);
	        Log.d("DownloadFileManager", "start download of " + remote_uri.toString());
		}
        
        return download_id;
	}
	
	private BroadcastReceiver m_download_receiver = new BroadcastReceiver()
	{
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	        String action = intent.getAction();
	        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action))
	        {
	            // Defaults to 0 if the extra is missing.
	            long download_id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
	            DownloadManager.Query query = new DownloadManager.Query();
	            query.setFilterById(download_id);
	            Cursor c = m_download_manager.query(query);

	            // An id that DownloadManager does not know gives an empty cursor, and nothing is
	            // reported.
	            if (c.moveToFirst())
	            {
	            	ExecThreadType exec_thread_type = ExecThreadType.ETT_DEFAULT;
	            	// Ids not recorded here fall back to ETT_DEFAULT, which calls back on the
	            	// thread running onReceive.
	            	if( m_request_args_map.containsKey(download_id) )
	            	{
	            		exec_thread_type = m_request_args_map.remove(download_id);
	            	}
	            	
	            	Log.d("DownloadFileManager", "Callback is going to run on " + exec_thread_type + " thread.");

	            	int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
	            	String local_uri_str = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
	            	String remote_uri_str = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));

	                // Only SUCCESSFUL and FAILED lead to a callback; any other status is ignored.
	                if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex))
	                {
	                    Log.d("DownloadFileManager", "download succeeded: " + c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));

	                    File local_file = null;
	                    try
	                    {
	                        local_file = new File(Uri.parse(local_uri_str).getPath());
	                    }
	                    catch(Exception e)
	                    {
	                        Log.e("Exception", e.getMessage()); 
	                    }
	                    
	                    if(local_file != null)
	                    {
		                    try
		                    {
		                    	// The new file is in place, so the backup made at enqueue time is
		                    	// no longer needed.
		                    	File old_file = new File(local_file.getAbsolutePath() + ".old");
			                    if(old_file.exists())
			                    {
			                    	old_file.delete();
			                    }
		                    }
		                    catch(Exception e)
		                    {
		                    	Log.e("Exception", e.getMessage());
		                    }
	                    
		                    // Reverses the rewrite from enqueueDownload: "/r/a.pak" becomes
		                    // "/w/a.pak", and the file is moved there before any callback gets
		                    // that path.
		                    final String local_fname = local_file.getAbsolutePath().replace(m_replacement_path, m_activity.getWritablePath());
		                    FileUtil.move(local_file.getAbsolutePath(), local_fname);
		                    Log.d("DownloadFileManager", "download succeeded: " + local_fname);
		                    
		        			switch(exec_thread_type)
		        			{
		        			case ETT_GL_THREAD:
		        				// The GL and UI cases post the callback and return at once; it
		        				// runs later on that thread.
		        				m_activity.runOnGlSurface(new Runnable()
		        				{
									public void run()
									{
				                    	nativeOnOneDownloadSucceeded(download_id, remote_uri_str, local_fname);									
									}
		        				});
		        				break;
		        				
		        			case ETT_UI_THREAD:
		        				m_activity.runOnUiThread(new Runnable()
		        				{
									public void run()
									{
				                    	nativeOnOneDownloadSucceeded(download_id, remote_uri_str, local_fname);									
									}
		        				});
		        				break;
		        				
		        			case ETT_DEFAULT:
		        			default:
		        				nativeOnOneDownloadSucceeded(download_id, remote_uri_str, local_fname);
		        				break;
		        			}
	                    }
	                }
	                else if(DownloadManager.STATUS_FAILED == c.getInt(columnIndex))
	                {
	                	File local_file = null;
	                	
	                    try
	                    {
	                        local_file = new File(Uri.parse(local_uri_str).getPath());
	                    }
	                    catch(Exception e)
	                    {
	                        Log.e("Exception", e.getMessage()); 
	                    }
	                    
	                    // Final so the posted Runnables can capture it. A download that failed before its
	                    // file existed has no local URI; it is reported with an empty path.
	                    final String local_file_path = local_file != null ? local_file.getAbsolutePath() : "";
	                    // With no local file, nothing is restored, but the failure is still
	                    // reported below.
	                    if(local_file != null)
	                    {
		                    Log.d("DownloadFileManager", "download failed: " + local_file.getAbsolutePath());	                    
	                    	
		                    try
		                    {
		                    	File old_file = new File(local_file_path + ".old");
			                    if(old_file.exists())
			                    {
			                    	// Moves the copy set aside at enqueue time back into place, so
			                    	// a failed download keeps the previous file.
			                    	FileUtil.move(old_file, local_file);
			                    }
		                    }
		                    catch(Exception e)
		                    {
		                    	Log.e("Exception", e.getMessage());
		                    }
	                    }
	                    	
		        			switch(exec_thread_type)
		        			{
		        			case ETT_GL_THREAD:
		        				m_activity.runOnGlSurface(new Runnable()
		        				{
									public void run()
									{
				                    	nativeOnOneDownloadFailed(download_id, remote_uri_str, local_file_path);									
									}
		        				});
		        				break;
		        				
		        			case ETT_UI_THREAD:
		        				m_activity.runOnUiThread(new Runnable()
		        				{
									public void run()
									{
				                    	nativeOnOneDownloadFailed(download_id, remote_uri_str, local_file_path);									
									}
		        				});
		        				break;
		        				
		        			case ETT_DEFAULT:
		        			default:
		        				nativeOnOneDownloadFailed(download_id, remote_uri_str, local_file_path);
		        				break;
		        			}
	                }
	            }
	            // Closed whether or not the cursor had a row.
	            c.close();
	        }
	    }
	};
}
