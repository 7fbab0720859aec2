// Stand-in for the AndEngine game engine: something in the scene that is updated on each step.
package org.anddev.andengine.entity;

public interface IEntity {

	float getX();

	float getY();

	void setPosition(float pX, float pY);

	float getRotation();

	/**
	 * In degrees, clockwise on the screen.
	 */
	void setRotation(float pRotation);

	void setScale(float pScale);

	void onUpdate(float pSecondsElapsed);
}
