/*
 * DataProvider stores one implementation of this interface, through which common screens reach the
 * context, restart play or open the records screen.
 */
package com.obbevel.common;

import android.content.Context;

/**
 * What the common classes need from the game activity.
 */
public interface ICommonHandler {

	Context getContext();

	/**
	 * Starts a new game.
	 */
	void start();

	/**
	 * Opens the scores screen for the game type; forResult restarts the game when it closes.
	 */
	void showRecords(String gameType, boolean forResult);
}
