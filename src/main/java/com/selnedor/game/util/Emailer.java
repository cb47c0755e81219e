/*
 * Sends an email through whatever app handles a multi-file send intent, with files from the game's
 * storage as attachments. The String-path overload first picks a target folder, moves each
 * attachment there and turns it into a content URI through FileProvider. It then hands the URI
 * list to the Uri overload, which builds the ACTION_SEND_MULTIPLE intent and starts it from the
 * owner activity.
 */
package com.selnedor.game.util;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.selnedor.game.shared.GameActivityBase;

import java.io.File;
import java.util.ArrayList;

public final class Emailer {
	
	private static final String TAG = "Emailer";
	/**
	 * Supplies the storage paths, the context for toasts and FileProvider, and the activity that
	 * starts the send intent.
	 */
	private final GameActivityBase m_owner_activity;
	
    public Emailer(GameActivityBase owner) {
		m_owner_activity = owner;
	}

	/**
	 * attachments must be a non-null array; null entries in it are skipped, and an empty array
	 * still opens the send screen without files.
	 */
	public final void send( String[] recipients, String subject, String msg, String[] attachments ) {
    	// When the writable path is the game data path, attachments are moved to external storage
    	
    	String replacement_path = m_owner_activity.getGameDataPath();
    	// The comparison ignores case; when the paths differ, the game data path itself stays the
    	// move target.
    	boolean external_storage_needed = 
    			m_owner_activity.getWritablePath().equalsIgnoreCase(replacement_path);
    	if ( external_storage_needed ) {
    		replacement_path = m_owner_activity.getGameExternalStorageDataPath();
    		// A null external path means external storage is unavailable, so the send is aborted
    		// before any file is moved; the toast is posted to the UI thread because Android
    		// toasts must be shown there.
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
    		// mkdirs creates any missing parents; its result is ignored, so a directory that
    		// already exists is fine.
    		path.mkdirs();
    	}
    	
    	ArrayList<Uri> attachments_list = new ArrayList<Uri>();
    	for( int i=0; i<attachments.length; ++i ) {
    		if( attachments[i] == null )
    			continue;

    		String src = attachments[i];
    		// Every occurrence of the writable path in src is replaced, e.g. writable "/w/",
    		// replacement "/e/", src "/w/shot.png" gives dst "/e/shot.png"; a src outside the
    		// writable path stays unchanged.
    		String dst = src.replace( m_owner_activity.getWritablePath(), replacement_path );
    		FileUtil.move(src, dst);

    		// The authority must match a FileProvider declared for this package; getUriForFile
    		// throws IllegalArgumentException for a file outside that provider's configured paths.
    		Uri attached_file_uri = FileProvider.getUriForFile(
    				m_owner_activity,
    				m_owner_activity.getApplicationContext().getPackageName() + ".provider",
    				new File(dst));
    		attachments_list.add(attached_file_uri);
    	}
		
		send( recipients, subject, msg, attachments_list );
	}

	public final void send( String[] recipients, String subject, String msg, ArrayList<Uri> attachments ) {
		if ( m_owner_activity == null ) {
        	Log.e( TAG, "Owner activity is null, no execution context available!" );
        }
        else {
            Intent emailIntent = new Intent( android.content.Intent.ACTION_SEND_MULTIPLE );
            emailIntent.setType( "text/plain" );
            emailIntent.putExtra( android.content.Intent.EXTRA_EMAIL, recipients);
            emailIntent.putExtra( android.content.Intent.EXTRA_SUBJECT, subject );
            emailIntent.putExtra( android.content.Intent.EXTRA_TEXT, msg );
    		emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);	
            m_owner_activity.startActivity( emailIntent );
        }		
	}
}
