// Stand-in for the AndEngine game engine: uploads textures to the GPU. Nothing is drawn here, so
// loading keeps nothing.
package org.anddev.andengine.opengl.texture;

public class TextureManager {

	public void loadTexture(final Texture pTexture) {
	}
}
