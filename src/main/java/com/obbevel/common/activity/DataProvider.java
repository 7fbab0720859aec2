/*
 * Keeps one process-wide handler and game name, set together by initInstance and read back
 * unchanged through getInstance.
 */
package com.obbevel.common.activity;

import com.obbevel.common.ICommonHandler;

/**
 * Singleton holding the running game's handler and name for the common classes.
 */
public class DataProvider {

	private static DataProvider instance;

	private ICommonHandler commonHandler;
	private String gameName;

	private DataProvider(ICommonHandler commonHandler, String gameName) {
		this.commonHandler = commonHandler;
		this.gameName = gameName;
	}

	/**
	 * Each call replaces the whole instance, so both values always change together.
	 */
	public static void initInstance(ICommonHandler commonHandler, String gameName) {
		instance = new DataProvider(commonHandler, gameName);
	}

	/**
	 * Returns null until initInstance has run.
	 */
	public static DataProvider getInstance() {
		return instance;
	}

	public ICommonHandler getCommonHandler() {
		return commonHandler;
	}

	public String getGameName() {
		return gameName;
	}
}
