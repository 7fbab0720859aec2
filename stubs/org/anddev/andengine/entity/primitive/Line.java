// Stand-in for the AndEngine game engine: a line from (x1, y1) to (x2, y2), kept as a shape at
// (x1, y1) whose size is the offset to (x2, y2).
package org.anddev.andengine.entity.primitive;

import org.anddev.andengine.entity.shape.Shape;

public class Line extends Shape {

	public Line(final float pX1, final float pY1, final float pX2, final float pY2) {
		super(pX1, pY1, pX2 - pX1, pY2 - pY1);
	}
}
