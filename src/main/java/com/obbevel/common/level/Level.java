/*
 * Exposes only the level index; everything else about a level lives in its implementations.
 */
package com.obbevel.common.level;

/**
 * A game level; the number is zero-based.
 */
public interface Level {

	int getNumber();
}
