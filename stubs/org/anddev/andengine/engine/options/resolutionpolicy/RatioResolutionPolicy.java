// Stand-in for the AndEngine game engine: how the render view is sized. The render view is not
// drawn here, so the ratio is not kept.
package org.anddev.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy {

	public RatioResolutionPolicy(final float pWidth, final float pHeight) {
	}
}
