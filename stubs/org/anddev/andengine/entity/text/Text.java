// Stand-in for the AndEngine game engine: a line of text, sized by its font. Nothing is drawn
// here.
package org.anddev.andengine.entity.text;

import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.opengl.font.Font;

public class Text extends Shape {

	private final String mText;

	public Text(final float pX, final float pY, final Font pFont, final String pText) {
		// Measures the whole string as one line; AndEngine's Text splits it on line breaks and
		// stacks the lines.
		super(pX, pY, pFont.getStringWidth(pText), pFont.getLineHeight());
		this.mText = pText;
	}
}
