/*
 * Unboxes an Object to boolean; null gives false, while a non-Boolean throws ClassCastException.
 */
package com.selnedor.game.util;

public final class Convert
{
	public static final boolean toBoolean(Object object)
	{
		return (object == null) ? false : (Boolean)object;
	}
}
