// Stand-in for the AndEngine game engine: how a texture is filtered when drawn.
package org.anddev.andengine.opengl.texture;

public class TextureOptions {

	/**
	 * Carries no filter settings, unlike AndEngine's, which sets bilinear filtering and
	 * premultiplied alpha.
	 */
	public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions();

	private TextureOptions() {
	}
}
