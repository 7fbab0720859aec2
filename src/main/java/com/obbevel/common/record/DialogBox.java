/*
 * The int goes unchanged to Dialog's theme-resource constructor.
 */
package com.obbevel.common.record;

import android.app.Dialog;
import android.content.Context;

public class DialogBox extends Dialog {

	public DialogBox(Context context, int type) {
		super(context, type);
	}

}
