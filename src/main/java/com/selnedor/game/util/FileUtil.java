package com.selnedor.game.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public final class FileUtil {

	private static final String TAG = "FileUtil";

	static public boolean move( String src, String dst ) {
		return move( new File(src), new File(dst) );
	}

	/**
	 * Renames src to dst, replacing dst and creating its folder. A rename cannot cross file
	 * systems, so then the file is copied and src deleted. Returns false when nothing was moved.
	 */
	static public boolean move( File src, File dst ) {
		if ( dst.getParentFile() != null ) {
			dst.getParentFile().mkdirs();
		}
		if ( src.renameTo(dst) ) {
			return true;
		}
		try {
			FileInputStream in_stream = new FileInputStream(src);
			FileOutputStream out_stream = new FileOutputStream(dst);
			FileChannel in_channel = in_stream.getChannel();
			in_channel.transferTo(0, in_channel.size(), out_stream.getChannel());
			in_stream.close();
			out_stream.close();
			return src.delete();
		} catch ( IOException e ) {
			Log.e(TAG, "move " + src + " -> " + dst + " failed: " + e.getMessage());
			return false;
		}
	}
}
