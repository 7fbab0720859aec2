/*
 * Level cell with a maximum of 4, so CellLevel keeps levels 0 to 3 and resets higher ones to 0.
 */
package com.obbevel.common.ui;

import android.content.Context;

import com.obbevel.common.Game;

public class CellLevel4 extends CellLevel{
	public static int MAX_LEVEL = 4;
	public CellLevel4(Context context, Game game, int row, int col) {
		this(context, game, row, col, 0);
	}
	
	public CellLevel4(Context context, Game game, int row, int col, int level) {
		super(context, game, row, col, level);
			
	}
	
	@Override
	public int getMaxLevel() {
		return MAX_LEVEL;
	}
	
	/**
	 * Copies this cell's level into a new cell at the given position.
	 */
	public Cell cloneCellLevel4(int row, int col) {
		CellLevel c = new CellLevel4(context, game, row, col, level);
		return  c;
	}
	
}
