/*
 * Small string helpers: null-or-empty checks, a fallback value that is never null, and trimming of
 * one separator from each end of a path.
 */
package com.selnedor.game.util;

import java.io.File;

public final class StringUtils {
	
    static public boolean IsNullOrEmpty( String value ) {
        return ( value == null || value.isEmpty() );
    }
    
    static public String DefValue( String value, String defValue ) {
    	// A null or empty defValue yields "", so the result is never null.
    	return IsNullOrEmpty( value ) ? ( defValue == null ? "" : defValue ) : value;
    }

    /**
     * path must not be null; at most one separator is removed from each end, e.g. "/a/b/" becomes
     * "a/b", "//a" becomes "/a", and "/" becomes "".
     */
    static public String trimPathSeparators(String path) {
    	if ( ! path.isEmpty() ) {
    		String path_trimmed = path;
    		
    		if( path_trimmed.charAt(0) == File.separatorChar )
    			path_trimmed = path_trimmed.substring(1);
    		
    		if( !path_trimmed.isEmpty() && path_trimmed.charAt(path_trimmed.length() - 1) == File.separatorChar )
    			path_trimmed = path_trimmed.substring(0, path_trimmed.length() - 1);
    		
    		return path_trimmed;
    	}
   		return path;
    }    
}
