/*
 * Base for download managers that report each finished download to native code. Its static block
 * loads the native library that backs the two callback methods. The constructor picks the
 * replacement path, creating the external folder when it is used. Subclasses implement
 * enqueueDownload and the lifecycle hooks and use m_request_args_map to remember, per download id,
 * which thread the native callback should run on.
 */
package com.selnedor.game.util;

import android.util.Log;

import com.selnedor.game.shared.GameActivityBase;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public abstract class FileDownloadManagerBase {

    static {
        // Runs at class load, so the native methods are bound before any instance can call them.
        System.loadLibrary("spookygame");
    }

    /**
     * Selects the thread for a completion callback: the activity's UI thread, its GL surface, or
     * the caller's own thread.
     */
    public enum ExecThreadType
    {
    	ETT_DEFAULT,
    	ETT_UI_THREAD,
    	ETT_GL_THREAD
    }
    
    protected final GameActivityBase m_activity;
    /**
     * Null when external storage is needed but unavailable.
     */
    protected String			     m_replacement_path;
	/**
	 * Written when a download is enqueued and read, then removed, by its completion callback.
	 */
	protected ConcurrentHashMap<Long, ExecThreadType> m_request_args_map;    
    
    FileDownloadManagerBase( GameActivityBase activity ) {
        m_activity = activity;
        m_request_args_map = new ConcurrentHashMap<Long, ExecThreadType>(); 
        
    	m_replacement_path = m_activity.getGameDataPath();
    	boolean external_storage_needed = m_activity.getWritablePath().equalsIgnoreCase(m_replacement_path);
    	if ( external_storage_needed ) {
    		m_replacement_path = m_activity.getGameExternalStorageDataPath();
    		makeSurePathExists(m_replacement_path);
    	}    	
    }

    /**
     * Logs and returns on null or empty input; otherwise creates the folder and any missing
     * parents, ignoring failure.
     */
    protected void makeSurePathExists( String path ) {
    	if( path == null || path.isEmpty() ) {
    		Log.e("DownloadFileManager", "makeSurePathExists: ABORT - path is null or empty.");
    		return;
    	}
		File fpath = new File(path);
		if ( fpath.exists() == false ) {
			fpath.mkdirs();
		}    
    }

    abstract public long enqueueDownload(String remote_fname, String local_fname, ExecThreadType exec_thread_type);
    native void nativeOnOneDownloadSucceeded(long download_id, String remote_fname, String local_fname);
	native void nativeOnOneDownloadFailed(long download_id, String remote_fname, String local_fname);

    public abstract void onResume();
    public abstract void onPause();	
}
