/*
 * Only the context constructor exists, so this view can be built in code but not inflated from
 * layout XML.
 */
package com.obbevel.common.ad;

import android.content.Context;
import android.widget.ImageView;

/**
 * The image of the game's own advert, shown in the ad flipper; AdHandler overrides
 * onAnimationEnd to hide it again after a while.
 */
public class ObbevelAdImage extends ImageView {

	public ObbevelAdImage(Context context) {
		super(context);
	}
}
