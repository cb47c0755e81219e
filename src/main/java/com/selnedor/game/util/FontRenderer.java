/*
 * Draws a text string into an ARGB_8888 bitmap and copies its pixels into an ImageBuffer for the
 * caller. The constructor loads a map of system font names to font files and starts with the
 * default typeface. initTypeface swaps in a font from that map, and for italic faces it sets a
 * side margin so slanted glyphs are not clipped. enumSysFontNames exposes the map's keys as valid
 * arguments for initTypeface.
 */
package com.selnedor.game.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.HashMap;

public final class FontRenderer {

    private Typeface m_typeface = null;
    /**
     * Maps each font name to the file path given to Typeface.createFromFile.
     */
    private HashMap<String, String> m_typeface_map = null;

    // non-zero if and only if this is an italic font
    private int          m_symbol_indent_percent = 0;

	public FontRenderer() {
        m_typeface_map = FontUtils.enumSysFonts();
        m_typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
    }

    /**
     * An unknown name leaves both the current typeface and the indent unchanged; a known italic
     * font gets a 3 percent indent, any other a zero indent.
     */
    public void initTypeface(String font_name) {
        final String file_name = m_typeface_map.get(font_name);
        if (file_name != null) {
            m_typeface = Typeface.createFromFile(file_name);
            m_symbol_indent_percent = m_typeface.isItalic() ? 3 : 0;
        }
    }

    // return available system font family names (which can be later passed into initTypeface)
    public String[] enumSysFontNames() {
        // Order follows HashMap iteration and is not stable across runs.
        final Collection<String> font_names = m_typeface_map.keySet();
        String[] array = new String[font_names.size()];
        font_names.toArray(array);
        return array;
    }

    public boolean hasSymbol(char symbol ) {
		char[] text = new char[]{symbol};
		Paint paint = new Paint();
		paint.setTypeface(m_typeface);
		// A glyph counts as present only if it has non-zero advance width at the Paint's default
		// text size.
		return paint.measureText(text, 0, 1) > 0.0f;    	
    }

    public ImageBuffer renderA8R8G8B8Text(String text, float text_size, int text_color, boolean use_antialiasing )
    {
    	if ( text.length() == 0 ) {
    		Log.i("FontRenderer", "renderA8R8G8B8Text : Text is empty");
    		return ImageBuffer.empty();
    	}

    	int paint_flags = 0;
    	if ( use_antialiasing ) {
    		// These flags are set only when antialiasing is requested; otherwise the Paint gets no
    		// flags.
    		paint_flags |= Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG
    				| Paint.SUBPIXEL_TEXT_FLAG;
    	}
    	
		Paint paint = new Paint(paint_flags);
		paint.setColor(text_color);
		paint.setTextSize(text_size);
	    paint.setTypeface(m_typeface);

	    final Paint.FontMetrics metrics = paint.getFontMetrics();
	    int bitmap_descent = Math.round(metrics.descent);
	    // top is negative (above the baseline) and bottom positive, e.g. top -20.3, bottom 5.6
	    // gives height round(25.9) = 26.
	    int bitmap_height =  Math.round(metrics.bottom - metrics.top);
	    // Integer division: 3 percent of a 26-pixel height is 78/100 = 0, so the indent is only
	    // non-zero from a height of 34 up (102/100 = 1).
	    int bitmap_indent = (m_symbol_indent_percent * bitmap_height) / 100;
	    // The indent is added on both sides, e.g. indent 1 and a measured width of 50.4 gives 1*2
	    // + 50 = 52.
	    int bitmap_width = bitmap_indent * 2 + Math.round( paint.measureText(text) );
	    
	    // Text made only of zero-width characters gets here; createBitmap would fail on a zero
	    // width.
	    if ( bitmap_width == 0 ) {
    		Log.i("FontRenderer", "renderA8R8G8B8Text : Bitmap width is 0");
    		return ImageBuffer.empty();	    	
	    }
	    
	    Bitmap bitmap = Bitmap.createBitmap(
	    		bitmap_width, 
	    		bitmap_height,
	    		Bitmap.Config.ARGB_8888);
		
	    Canvas canvas = new Canvas(bitmap);
	    
	    // Baseline sits descent pixels above the bottom, e.g. height 26, descent 5 puts it at y =
	    // 21.
	    canvas.drawText(text, bitmap_indent, bitmap_height - bitmap_descent, paint);
		
	    int bytes_count;
	    // getAllocationByteCount and getByteCount exist only from these API levels; older ones get
	    // the size from rows times row bytes.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	    	bytes_count = bitmap.getAllocationByteCount();
	    }
	    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
	        bytes_count =  bitmap.getByteCount();
	    }
	    else {
	        bytes_count = bitmap.getRowBytes() * bitmap.getHeight();
	    }

	    final ByteBuffer buffer = ByteBuffer.allocate(bytes_count);
	    
	    bitmap.copyPixelsToBuffer(buffer);
	    return new ImageBuffer(bitmap_width, bitmap_height, 1, buffer);
    }
}
