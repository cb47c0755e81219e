package com.selnedor.game.util;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;

public final class FontUtils {

	/**
	 * Maps each font file of the system font folder to its name, the file name without its
	 * extension, e.g. "Roboto-Regular" -> "/system/fonts/Roboto-Regular.ttf". Empty where there
	 * is no such folder.
	 */
	static public HashMap<String, String> enumSysFonts() {
		HashMap<String, String> fonts = new HashMap<String, String>();
		File[] files = new File(Environment.getRootDirectory(), "fonts").listFiles();
		if ( files != null ) {
			for ( File file : files ) {
				String file_name = file.getName();
				String lower_name = file_name.toLowerCase();
				if ( file.isFile() && ( lower_name.endsWith(".ttf") || lower_name.endsWith(".otf") || lower_name.endsWith(".ttc") ) ) {
					fonts.put(file_name.substring(0, file_name.lastIndexOf('.')), file.getAbsolutePath());
				}
			}
		}
		return fonts;
	}
}
