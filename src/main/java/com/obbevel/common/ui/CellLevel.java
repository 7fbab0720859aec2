/*
 * Base cell for a level counter, mapped to a LEVEL_n type whose resource is drawn over a TRANS
 * background. It always counts as a full element and dims its image when disabled or inactive.
 */
package com.obbevel.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obbevel.common.Game;

public abstract class CellLevel extends Cell {

	int level = 0;
	
	public CellLevel(Context context, Game game, int row, int col, int level) {
		super(context, game, row, col);
		// A level at or above getMaxLevel wraps to 0, so with a maximum of 4, level 4 becomes 0
		// and level 3 stays. A negative level is kept, but getType falls back to LEVEL_0.
		this.level = level>=getMaxLevel()?0:level;
		bkImage = game.getResource(Type.TRANS);
		elementType = getType();
		initImage(elementType);
	}

	public CellLevel(Context context, Game game, int row, int col) {
		this(context, game, row, col, 0);
	}
	
	private Type getType(){
		Type result = Type.LEVEL_0;
		switch (this.level) {
			case 0: result = Type.LEVEL_0;
				break;
			case 1: result = Type.LEVEL_1;
				break;
			case 2: result = Type.LEVEL_2;
				break;
			case 3: result = Type.LEVEL_3;
				break;
			case 4: result = Type.LEVEL_4;
				break;
			default:
				result = Type.LEVEL_0;
			break;
		}
		return result;
	}

	
	private void initImage(Type type) {
		setImage(getImage(type));
	}

	public Drawable getLevelImage() {
		return getImage(getType());
	}



	public int getLevel() {
		return this.level;
	}
	
	protected Drawable getImage(Type type) {
		return game.getResource(type);
	}
	
	abstract int getMaxLevel();
	
	@Override
	public boolean isFullElem() {
		return true;
	}
	
	@Override
	protected int getImageAlpha() {
		
		// Inactive cells draw at alpha 90, active disabled cells at 140 unless ROCK, BOMB or
		// BONUS_3, and the rest at 255.
		return (isActive)?
				(isDisabled() && !isSpecialType()?140:super.getImageAlpha()):
					90 ;
	}
}
