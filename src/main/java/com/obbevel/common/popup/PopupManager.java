/*
 * Shows short-lived floating text over a view and removes each one after a delay. The preset
 * methods only choose a colour, text size and delay. They pass these to one of two builders, which
 * wrap the text in a non-focusable PopupWindow, show it centred on the parent with an x offset,
 * and post a DismissPopup to one shared Handler. Nothing tracks or cancels a pending dismissal, so
 * several popups can be on screen at once.
 */
package com.obbevel.common.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbevel.common.R;

public class PopupManager {
	public final static int TEXT_SIZE = 22;
	public final static int TEXT_SIZE2 = 26;
	public final static int TEXT_SIZE3 = 28;
	public final static int TEXT_SIZE_GAME_OVER = 36;
	public final static int TEXT_SIZE_LEVEL = 36;

	/**
	 * Created when the class loads, so it is bound to that thread's Looper, and every delayed
	 * dismissal runs there.
	 */
	private static Handler mHandler = new Handler();

	/**
	 * Milliseconds as taken by postDelayed: 300 for the default popup, 1000 for all other presets.
	 */
	public final static int POPUP_DISMISS_DELAY = 300;
	public final static int POPUP_DISMISS_DELAY2 = 1000;

	/**
	 * Public and not final, so other code can change these at run time and later presets pick up
	 * the new value.
	 */
	public static int POPUP_COLOR = Color.CYAN;
	public static int POPUP_COLOR_GREEN = Color.GREEN;
	public static int POPUP_COLOR_BLUE = Color.BLUE;
	public static int POPUP_COLOR_YELLOW = Color.YELLOW;
	public static int POPUP_COLOR_WHITE = Color.WHITE;
	public static int POPUP_COLOR_RED = Color.RED;

	public static void showPopup(Activity context, View parent, String text) {
		showPopup(context, parent, text, POPUP_COLOR, TEXT_SIZE, POPUP_DISMISS_DELAY);
	}

	public static void showPopup2(Activity context, View parent, String text) {
		showPopup(context, parent, text, POPUP_COLOR_GREEN, TEXT_SIZE2, POPUP_DISMISS_DELAY2);
	}

	public static void showPopup3(Activity context, View parent, String text) {
		showPopup(context, parent, text, POPUP_COLOR_BLUE, TEXT_SIZE2, POPUP_DISMISS_DELAY2);
	}

	public static void showGameOver(Activity context, View parent, String text) {
		showPopup(context, parent, text, POPUP_COLOR_RED, TEXT_SIZE_GAME_OVER, POPUP_DISMISS_DELAY2);
	}

	public static void showLevelPopup(Activity context, View parent, String text) {
		showPopup(context, parent, text, POPUP_COLOR_WHITE, TEXT_SIZE_LEVEL, POPUP_DISMISS_DELAY2);
	}

	/**
	 * The window is a fixed 200 by 46 pixels whatever the text size, and the false flag keeps
	 * focus and input with the activity.
	 */
	public static void showPopup(Activity context, View parent, String text, int color, int textSize, int popupDismissDelay) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextSize(textSize);
		tv.setTextColor(color);
		PopupWindow popup = new PopupWindow(tv, 200, 46, false);
		popup.setAnimationStyle(R.style.AnimationPopup);
		popup.showAtLocation(parent, Gravity.CENTER, 40, 0);
		DismissPopup mDismissPopup = new DismissPopup(popup);
		// The runnable holds the only reference to the window and dismisses it once the delay has
		// passed.
		mHandler.postDelayed(mDismissPopup, popupDismissDelay);
	}

	public static void showPopupAt(Activity context, View parent, String text) {
		showPopupAt(context, parent, text, POPUP_COLOR_GREEN, TEXT_SIZE2, POPUP_DISMISS_DELAY2);
	}

	public static void showPopupAt(Activity context, View parent, String text, int color, int textSize, int popupDismissDelay) {
		showPopupAt(context, parent, text,
				color, textSize, popupDismissDelay, Typeface.DEFAULT, 0);
	}

	/**
	 * pos is the horizontal shift in pixels from the centre, so the shorter overload, which passes
	 * 0, shows a centred popup.
	 */
	public static void showPopupAt(Activity context, View parent, String text, int color, int textSize, int popupDismissDelay, Typeface t, int pos) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextSize(textSize);
		tv.setTextColor(color);
		tv.setTypeface(t);
		PopupWindow popup = new PopupWindow(tv, 200, 46, false);
		popup.setAnimationStyle(R.style.AnimationPopup);
		popup.showAtLocation(parent, Gravity.CENTER, pos, 0);
		DismissPopup mDismissPopup = new DismissPopup(popup);
		mHandler.postDelayed(mDismissPopup, popupDismissDelay);
	}


	/**
	 * Wraps PopupWindow.dismiss as a Runnable so it can be posted to a Handler; a null window is
	 * skipped.
	 */
	public static class DismissPopup implements Runnable {
		PopupWindow popup;

		public DismissPopup(PopupWindow popup) {
			this.popup = popup;
		}

		public void run() {
			if (popup != null) {
				popup.dismiss();
			}
		}
	}
}
