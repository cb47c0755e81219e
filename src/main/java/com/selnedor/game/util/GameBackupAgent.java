package com.selnedor.game.util;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FileBackupHelper;

/**
 * A helper class to add auto backup functionality.
 * This class backs up the config file, its md5 file and the savegame file, all named
 * with the prefix defined by the string "APP_PREFIX_FOR_SAVE_FILES" in strings.xml
 */
public class GameBackupAgent extends BackupAgentHelper {
	/**
	 * Backup data is stored under this helper key and restored by it, so renaming it detaches
	 * existing backups.
	 */
	static final String CONFIG_FILES_BACKUP_KEY = "spooky_cfg_backup";
	
	/**
	 * If the string "APP_PREFIX_FOR_SAVE_FILES" is not defined,
	 * getResources().getIdentifier(...) returns 0 and no backup helper is registered.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	    
		final int app_prefix_for_save_files_id = getResources().getIdentifier("APP_PREFIX_FOR_SAVE_FILES",
																			   "string", 
																			   getPackageName());
		if (app_prefix_for_save_files_id != 0) {
			String app_prefix = getResources().getString(app_prefix_for_save_files_id);
		
			// Names are relative to the app's files directory, e.g. prefix "x" gives
			// "x_config_saved.xml".
			String config = app_prefix + "_config_saved.xml";
			String config_md5 = app_prefix + "_config_saved.md5";	
			String saved_game_state = app_prefix + "_game_saved.xml";
	        		
	        // A handler for regular files
			FileBackupHelper cfg_backup_helper = new FileBackupHelper(
					this,
					config, config_md5, saved_game_state);
			addHelper(CONFIG_FILES_BACKUP_KEY, cfg_backup_helper);
		}
	}
}
