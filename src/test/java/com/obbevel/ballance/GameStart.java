/*
 * Plays one short session and prints what it sees instead of asserting: the level card text, the
 * header and ball count after the wait, any open alert dialog's title and message, then writes a
 * PNG of the whole window.
 */
package com.obbevel.ballance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The game's start (README): runs Ballance as the launcher activity, taps the level card, plays
 * some seconds with the top left control held, then prints what the screen shows and saves a
 * screenshot to target/screen.png. Not part of the test suite: run it with -Dtest=GameStart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {

	@Test
	public void start() throws Exception {
		GameRun run = new GameRun();
		Dialog card = ShadowDialog.getLatestDialog();
		System.out.println("Level card: " + ((TextView) card.findViewById(R.id.text)).getText());
		run.tapCard();

		// The touch is never released, so the control stays held through the whole wait.
		run.touch(MotionEvent.ACTION_DOWN, 100, 100);
		// Integer.getInteger reads a system property: -Dseconds=20 idles 20 000 ms, and a missing
		// or non-numeric value gives 8.
		run.idle(Integer.getInteger("seconds", 8) * 1000);
		System.out.println("Header: " + run.header());
		System.out.println("Balls in play: " + run.balls().size());

		Dialog d = ShadowDialog.getLatestDialog();
		// Only alert dialogs are printed; the level card and other plain dialogs are skipped.
		if (d != null && d.isShowing() && d instanceof AlertDialog) {
			ShadowAlertDialog shadow = org.robolectric.Shadows.shadowOf((AlertDialog) d);
			System.out.println("Dialog: " + shadow.getTitle() + " / " + shadow.getMessage());
		}

		View root = run.game.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; native graphics mode lets draw write
		// real pixels into it.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen.png");
	}
}
