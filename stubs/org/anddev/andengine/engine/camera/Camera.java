// Stand-in for the AndEngine game engine: the view rectangle of the scene. Nothing is drawn here,
// so the rectangle is not kept.
package org.anddev.andengine.engine.camera;

public class Camera {

	public Camera(final float pX, final float pY, final float pWidth, final float pHeight) {
	}
}
