package com.obbevel.common.ui;

/**
 * 
 *	Container object type. Initial resource object as minimum.
 */
public enum Type {
	EMPTY,
	LOCK,
	TRANS,
	SHADOW,
	BONUS_0,BONUS_1,BONUS_2,BONUS_3,BONUS_4, 
	SELECTION, 
	BALL_0,BALL_1,BALL_2,BALL_3,BALL_4,BALL_5,BALL_6,BALL_7,BALL_8,BALL_9,BALL_10,BALL_11, 
	ROCK, BOMB, 
	MOVES, TARGETS,
	/**
	 * CellLevel maps levels 0 to 4 onto these constants by name, not by ordinal.
	 */
	LEVEL_0, LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4,
}
