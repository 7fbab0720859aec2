/*
 * Checks a fresh start of Ballance. The qualifiers give a landscape 800 x 480 screen, the header
 * reads score 0, 1-1 and 12 balls, and the Level 1 card is up with no balls yet. Tapping the card
 * closes it, a ball appears within 200 ms, and its body moves over the next 300 ms.
 */
package com.obbevel.ballance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.res.Configuration;
import android.widget.TextView;

import com.badlogic.gdx.physics.box2d.Body;
import com.obbevel.ballance.objects.Ball;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartTest {

	@Test
	public void startsAtTheLevelCardAndATapDropsBalls() throws Exception {
		GameRun run = new GameRun();
		assertEquals(Configuration.ORIENTATION_LANDSCAPE,
				run.game.getResources().getConfiguration().orientation);
		assertEquals(Arrays.asList("Score: 0", "Level 1-1", "Balls: 12"), run.header());

		Dialog card = ShadowDialog.getLatestDialog();
		assertTrue(card.isShowing());
		assertEquals("Level 1", ((TextView) card.findViewById(R.id.text)).getText().toString());
		assertTrue(run.balls().isEmpty());

		run.tapCard();
		assertFalse(card.isShowing());
		run.idle(200);
		Ball ball = run.balls().get(0);
		Body body = run.body(ball);
		float y = body.getPosition().y;
		run.idle(300);
		// A larger y is lower in AndEngine's screen coordinates, so the body is falling.
		assertTrue(body.getPosition().y > y);
		assertTrue(ball.getY() > 0);
	}
}
