package com.selnedor.game.util;

public final class MathUtils {

	/**
	 * Limits value to [min, max], e.g. clamp(3.0f, 0.5f, 2.0f) gives 2.0f.
	 */
	static public float clamp( float value, float min, float max ) {
		return Math.max( min, Math.min( max, value ) );
	}
}
