package com.selnedor.game.util;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.selnedor.game.shared.GameActivityBase;

import java.io.File;
import java.util.ArrayList;

public final class ShareSupport {
	
	private static final String TAG = "ShareSupport";
	/**
	 * Lets onActivityResult tell the share result apart from other request codes the owner
	 * activity uses.
	 */
	final private static int    RC_SHARE_IMAGE = 30303;
	
	private final GameActivityBase m_owner_activity;
	
    public ShareSupport(GameActivityBase owner) {
		m_owner_activity = owner;
	}
	
    public final void share(String[] recipients, String subject, String msg, String[] attachments)
    {
    	// When the writable path is the game data path, attachments are moved to external storage
    	
    	String replacement_path = m_owner_activity.getGameDataPath();
    	// The comparison ignores case; when the paths differ, files are moved into the game data
    	// path instead.
    	boolean external_storage_needed = m_owner_activity.getWritablePath().equalsIgnoreCase(replacement_path);
    	if ( external_storage_needed ) {
    		replacement_path = m_owner_activity.getGameExternalStorageDataPath();
    		// With no external path the share is aborted before any file moves, and the toast is
    		// posted to the UI thread where Android toasts must be shown.
    		if( replacement_path == null ) {
    			Log.e(TAG, "ABORTED! cause: Game External Storage is unavailable.");
                m_owner_activity.runOnUiThread(new Runnable() {
                	@Override
                	public void run() {
                        Toast.makeText(
                        		m_owner_activity.getApplicationContext(),
                        		"External Storage is unavailable :(",
                        		Toast.LENGTH_SHORT).show();
                	}
                });

        		return;    			
    		}
    		File path = new File(replacement_path);
    		path.mkdirs();
    	}
    	
    	ArrayList<Uri> attachments_list = new ArrayList<Uri>();
    	for( int i=0; i<attachments.length; ++i ) {
    		if( attachments[i] == null )
    			continue;

    		final String src = attachments[i];
    		// Every occurrence of the writable path is replaced, e.g. writable "/w/", replacement
    		// "/e/", "/w/pic.png" becomes "/e/pic.png".
    		final String dst = src.replace( m_owner_activity.getWritablePath(), replacement_path );
    		FileUtil.move(src, dst);
    		attachments_list.add(Uri.parse("file://" + dst));
    	}
		
		share( recipients, subject, msg, attachments_list );
    }	
	
    public final void share(String[] recipients, String subject, String msg, ArrayList<Uri> attachments )
    {
    	if ( m_owner_activity == null ) {
        	Log.e( TAG, "Owner activity is null, no execution context available!" );
        }
        else {
            Intent shareIntent = new Intent( android.content.Intent.ACTION_SEND_MULTIPLE );
            shareIntent.setType( "image/*" );
            shareIntent.putExtra( android.content.Intent.EXTRA_EMAIL, recipients);
            shareIntent.putExtra( android.content.Intent.EXTRA_SUBJECT, subject );
            shareIntent.putExtra( android.content.Intent.EXTRA_TEXT, msg );
    		shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);	
            // Started for a result so that onActivityResult later receives RC_SHARE_IMAGE.
            m_owner_activity.startActivityForResult( shareIntent, RC_SHARE_IMAGE );
        }
    }	  

	// Returns true if the result was handled by this helper.
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if ( m_owner_activity == null ) {
			Log.e(TAG, "owner activity is not set");
			return false;
		}	    
		
		// Any result code, including cancellation, is reported to native code as true.
		if ( requestCode == RC_SHARE_IMAGE ) {
			m_owner_activity.runOnGlThreadUICritical(new Runnable() {
    			@Override
    			public void run() {
    				nativeOnShareExecuted( true );
    			}});
			return true;
		}
		return false;
	}    
	
    public native void nativeOnShareExecuted( final boolean succeeded );		
}
