// Stand-in for the AndEngine game engine: a rectangle shape.
package org.anddev.andengine.entity.primitive;

import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.shape.Shape;

public class Rectangle extends Shape {

	public Rectangle(final float pX, final float pY, final float pWidth, final float pHeight) {
		super(pX, pY, pWidth, pHeight);
	}

	/**
	 * True when the scaled bounds of both shapes overlap; rotation is not taken into account.
	 */
	public boolean collidesWith(final IShape pOtherShape) {
		// AndEngine's RectangularShape transforms both shapes' corners before testing, so rotated
		// shapes collide differently there.
		final float dx = (this.mX + this.mWidth / 2) - (pOtherShape.getX() + pOtherShape.getWidth() / 2);
		final float dy = (this.mY + this.mHeight / 2) - (pOtherShape.getY() + pOtherShape.getHeight() / 2);
		return Math.abs(dx) * 2 < this.getWidthScaled() + pOtherShape.getWidthScaled()
				&& Math.abs(dy) * 2 < this.getHeightScaled() + pOtherShape.getHeightScaled();
	}
}
