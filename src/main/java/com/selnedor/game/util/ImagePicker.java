/*
 * Lets the player pick a gallery image, crop it to a square and save it as a PNG at a given path,
 * then tells native code the path. pickImageAndSaveToFile stores the target path and starts a
 * chooser for RC_PICK_IMAGE. The owner activity must forward its results to onActivityResult. A
 * pick result starts the crop intent for RC_CROP_IMAGE, and a crop result writes the returned
 * bitmap to the stored path and posts nativeOnImagePicked to the GL surface. The stored path is
 * the only state shared across these steps.
 */
package com.selnedor.game.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.selnedor.game.shared.GameActivityBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

public class ImagePicker {
    
	/**
	 * Request codes route results back to this picker; they must not clash with other request
	 * codes the owner activity uses.
	 */
	final private static int RC_PICK_IMAGE = 20302;
	final private static int RC_CROP_IMAGE = 20303;	
	
	private static final String TAG = "ImagePicker";
	
	private final GameActivityBase m_owner_activity;
	
	/**
	 * Set by each pick request and read when the crop result arrives and again when the native
	 * callback runs, so a new pick made before the crop finishes replaces the target.
	 */
	private String				   m_picked_image_destination_path = null;
	
	public ImagePicker(GameActivityBase owner) {
		m_owner_activity = owner;
	}
	
	public void pickImageAndSaveToFile( String result_save_path ) {
		if ( m_owner_activity == null ) {
			Log.e(TAG, "owner activity is not set");
			return;
		}
		// A null or empty path returns silently, leaving any previous target in place.
		if ( result_save_path == null || result_save_path.isEmpty() )
			return;
		
		m_picked_image_destination_path = result_save_path;
		
		try {
			Intent pick_crop_intent = new Intent(
					Intent.ACTION_PICK, 
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			pick_crop_intent.setType("image/*");
			// These extras are hints only; the picking app may ignore them, and the square crop is
			// requested again in cropImage.
			pick_crop_intent.putExtra("scaleType", "centerCrop");
			pick_crop_intent.putExtra("aspectX", 1);
			pick_crop_intent.putExtra("aspectY", 1);
			
			Intent chooser = Intent.createChooser(pick_crop_intent, "pick image");
			chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			m_owner_activity.startActivityForResult(chooser, RC_PICK_IMAGE);
		} 
		catch (ActivityNotFoundException e) {
			// Shown when no app can handle the chooser, using the exception's own message.
			final Toast toast = Toast.makeText(m_owner_activity, e.getLocalizedMessage(), Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	// Returns true if the result was handled by this picker.
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if ( m_owner_activity == null ) {
			Log.e(TAG, "owner activity is not set");
			return false;
		}		
		
		// Cancelled or failed results, pick results without data, and crop results without a
		// picture or whose picture could not be saved return false.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == RC_PICK_IMAGE) {
				// Returns true once the crop step starts, even if cropImage finds no crop app and
				// only shows a toast.
				if (data != null && data.getData() != null) {
					Uri contentUri = data.getData();
					cropImage(contentUri);
					return true;
				}
			}
			else if (requestCode == RC_CROP_IMAGE) {
				if ( data != null && m_picked_image_destination_path != null ) {
					Bundle extras = data.getExtras();
					// The crop app sends the bitmap back inline under "data" because cropImage
					// asks for return-data.
					Bitmap thePic = extras != null ? extras.getParcelable("data") : null;
					if ( thePic == null )
						return false;
					
					
					File target_path = new File( m_picked_image_destination_path );					
					// Missing parent folders are created only when the target file does not exist
					// yet; if that fails, opening the stream throws FileNotFoundException and the
					// method returns false.
					if ( target_path.exists() == false ) {
						String path_to_target = target_path.getParent();
						if ( path_to_target != null ) {
							File target_containing_folder_path = new File( path_to_target );
							if ( target_containing_folder_path.exists() == false ) {
								if( !target_containing_folder_path.mkdirs() ) {
									// errors are ignored
								}
							}
						}
					}
					
		            // try-with-resources closes the stream on every path; an existing file at the
		            // target is overwritten.
		            try (FileOutputStream  outStream = new FileOutputStream(target_path)) {

		                thePic.compress(
		                		Bitmap.CompressFormat.PNG, 
		                		100 /*ignored for PNG*/, 
		                		outStream);
		                outStream.flush();
		                
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						return false;
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}
		            
		            // The runnable reads the field when it runs on the GL surface, not when it is
		            // posted.
		            m_owner_activity.runOnGlSurface(new Runnable() {
		    			@Override
		    			public void run() {
		    				nativeOnImagePicked( m_picked_image_destination_path );
		    			}});
		            
		            return true;
				}
			}
		}
		return false;
	}

	private void cropImage(Uri photoUri) {
		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		cropIntent.setDataAndType(photoUri, "image/*");
		cropIntent.putExtra("crop", "true");
		cropIntent.putExtra("aspectX", 1);
		cropIntent.putExtra("aspectY", 1);
		cropIntent.putExtra("outputX", 256);
		cropIntent.putExtra("outputY", 256);
		cropIntent.putExtra("return-data", true);
		PackageManager packageManager = m_owner_activity.getPackageManager();
		// Checks that a crop handler exists, because starting an intent with no handler throws
		// ActivityNotFoundException.
		List<ResolveInfo> activities = packageManager.queryIntentActivities(cropIntent, 0);
		boolean isIntentSafe = activities.size() > 0;

		if (isIntentSafe) {
			m_owner_activity.startActivityForResult(cropIntent, RC_CROP_IMAGE);
		}
		else {
			Toast.makeText(m_owner_activity, "Cannot find image crop app",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	
    private void copy(String src, String dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream = new FileOutputStream(dst);
        FileChannel inChannel = inStream.getChannel();
        FileChannel outChannel = outStream.getChannel();
        inChannel.transferTo(0, inChannel.size(), outChannel);
        inStream.close();
        outStream.close();
    }	
	
    public native void nativeOnImagePicked( final String image_path );	
}
