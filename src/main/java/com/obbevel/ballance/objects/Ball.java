/*
 * Sprite for one falling ball, holding a colour type fixed at creation and a bonus value that is 1
 * until setBonusBall raises it to 2.
 */
package com.obbevel.ballance.objects;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * This class represents a ball
 */
public class Ball extends Sprite{
	
  public final static int RED = 0;
  public final static int GREEN = 1;
  public final static int BLUE = 2;
  public final static int YELLOW = 3;
	
	// ball's colour
	private int type; 
	private int bonus = 1;

	public Ball(float x, float y, TextureRegion ballToAdd, int type) {
		super(x, y, ballToAdd);
		this.type = type;
	}

	public int getType() {
		return type;
	}
	
	public int getBonus() {
		return bonus;
	}

	public void setBonusBall() {
		this.bonus = 2;
	}
}
