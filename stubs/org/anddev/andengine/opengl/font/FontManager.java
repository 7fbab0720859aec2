// Stand-in for the AndEngine game engine: uploads font glyphs to the GPU. Nothing is drawn here,
// so loading keeps nothing.
package org.anddev.andengine.opengl.font;

public class FontManager {

	public void loadFont(final Font pFont) {
	}
}
