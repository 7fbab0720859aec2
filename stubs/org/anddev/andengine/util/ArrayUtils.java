// Stand-in for the AndEngine game engine: array helpers.
package org.anddev.andengine.util;

public class ArrayUtils {

	public static <T> T random(final T[] pArray) {
		return pArray[(int) (Math.random() * pArray.length)];
	}
}
