// Stand-in for the AndEngine game engine: a texture atlas. Nothing is drawn here, so the atlas
// holds no pixels; its regions keep their own sizes.
package org.anddev.andengine.opengl.texture;

public class Texture {

	/**
	 * Width, height and options are ignored here, while AndEngine's Texture keeps them.
	 */
	public Texture(final int pWidth, final int pHeight, final TextureOptions pTextureOptions) {
	}
}
