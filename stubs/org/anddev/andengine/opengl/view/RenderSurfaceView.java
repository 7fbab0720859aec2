// Stand-in for the AndEngine game engine: the view the engine renders into. The scene is not
// drawn here, so it is a plain view.
package org.anddev.andengine.opengl.view;

import android.content.Context;
import android.view.View;

import org.anddev.andengine.engine.Engine;

public class RenderSurfaceView extends View {

	public RenderSurfaceView(final Context pContext) {
		super(pContext);
	}

	public void setEGLConfigChooser(final boolean pNeedDepth) {
	}

	/**
	 * Ignores the engine, while AndEngine's view starts rendering it here.
	 */
	public void setRenderer(final Engine pEngine) {
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
