/*
 * Each test drives a GameRun, a running game under Robolectric, through taps, touches and clock
 * steps, then reads the level's score, the header and the ball list back from it. Most tests begin
 * with startAt, which marks levels open in the saves, picks one in the level picker, taps its card
 * and moves the level's own first ball away. drop builds a ball the way a level does and puts it
 * in a can, and clear then takes it out again, so each drop is cleared before the next one lands
 * in the same can.
 */
package com.obbevel.ballance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.obbevel.ballance.levels.LevelX;
import com.obbevel.ballance.objects.Ball;

import java.util.HashSet;
import java.util.Set;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.extension.physics.box2d.PhysicsConnector;
import org.anddev.andengine.extension.physics.box2d.PhysicsFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rules that play rests on: the cans' capacity, a ball in a wrong can, the level scores in
 * the saves, the end of a sublevel with bonus balls, a second finger on the controls. Balls of a
 * chosen colour are made as the levels make theirs and put in the running game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PlayRulesTest {

	@Test
	public void aFullCanTakesNoMoreBallsButStillScoresThem() throws Exception {
		// Three cans hold six balls each; each ball scores (streak + 1).
		GameRun run = startAt(1);
		for (int i = 0; i < 7; i++) {
			Ball ball = drop(run, 0, 0);
			// Only the first six stay in the ball list; the seventh is turned away at the full
			// can.
			assertEquals(i < 6, run.balls().contains(ball));
			clear(run, ball);
		}
		// 1 + 2 + ... + 7 = 28: the seventh ball still counted, at streak 6, though the can had no
		// room for it.
		assertEquals(28, level(run).getGameScore());

		// Four cans hold five; the third can takes type 3, scoring (streak + 2).
		run = startAt(2);
		for (int i = 0; i < 6; i++) {
			Ball ball = drop(run, 3, 2);
			assertEquals(i < 5, run.balls().contains(ball));
			clear(run, ball);
		}
		// 2 + 3 + ... + 7 = 27 over six balls; the sixth again scores without a place in the can.
		assertEquals(27, level(run).getGameScore());
	}

	@Test
	public void aBallInAWrongCanIsRemovedAndBreaksTheStreak() throws Exception {
		for (int n = 1; n <= 2; n++) {
			GameRun run = startAt(n);
			// first is what a ball at streak 0 scores: 1 in level 1, 2 in level 2, as the capacity
			// test's comments give.
			int first = n == 1 ? 1 : 2;
			clear(run, drop(run, 1, 1));
			clear(run, drop(run, 1, 1));
			// Two right balls at streak 0 and 1: level 1 gives 1 + 2 = 3, and level 2 gives 2 + 3
			// = 5.
			assertEquals(first * 2 + 1, level(run).getGameScore());
			// Type 1 belongs in can 1 in both levels, so can 2 is wrong for it.
			Ball wrong = drop(run, 1, 2);
			assertFalse(run.balls().contains(wrong));
			// The ball loses its physics body as well as its place in the list.
			assertNull(run.body(wrong));
			assertEquals(first * 2 + 1, level(run).getGameScore());
			drop(run, 1, 1);
			// The streak restarted, so this ball adds first again: 3 + 1 = 4 in level 1, and 5 + 2
			// = 7 in level 2.
			assertEquals(first * 3 + 1, level(run).getGameScore());
		}
	}

	@Test
	public void aLevelOpensWithItsFirstSavedScoreAndStaysOpen() {
		SavesHandler saves = new SavesHandler(RuntimeEnvironment.getApplication());
		// -1 means no score was ever saved for slot 2, and such a slot reads as not opened.
		assertEquals(-1, saves.getLevelScore(2));
		assertFalse(saves.isLevelOpened(2));
		saves.setLevelScore(2, 0);
		// A second SavesHandler sees the write, so the write outlives the instance that made it.
		SavesHandler later = new SavesHandler(RuntimeEnvironment.getApplication());
		assertTrue(later.isLevelOpened(2));
		assertEquals(0, later.getLevelScore(2));
		assertFalse(later.isLevelOpened(3));
		later.setLevelScore(2, 340);
		assertEquals(340, saves.getLevelScore(2));
		// Level scores leave the saved game score at 0.
		assertEquals(0, saves.getSavedScore());
	}

	@Test
	public void bonusBallsInCansStillEndTheSublevel() throws Exception {
		GameRun run = new GameRun();
		run.tapCard();
		Set<Ball> seen = new HashSet<Ball>();
		// The loop ends when the header leaves Level 1-1, or after 600 steps of 100 ms, so a stuck
		// sublevel cannot hang the test.
		for (int i = 0; i < 600 && "Level 1-1".equals(run.header().get(1)); i++) {
			for (Ball ball : run.balls()) {
				// seen lets each ball go into a can only once; every second ball is made a bonus
				// ball first.
				if (seen.add(ball)) {
					if (seen.size() % 2 == 0) {
						ball.setBonusBall();
					}
					run.put(ball, ball.getType());
				}
			}
			run.idle(100);
		}
		// All twelve balls of 1-1 were dropped, half of them bonus balls, and the sublevel still
		// ended.
		assertEquals(12, seen.size());
		assertEquals("Level 1-2", run.header().get(1));
	}

	@Test
	public void aNewFingerTiltsTheRowItTouchesWhileAnotherIsHeld() throws Exception {
		GameRun run = new GameRun();
		run.tapCard();
		Sprite centre = GameRun.field(level(run), "doska1");
		run.touch(MotionEvent.ACTION_DOWN, 100, 100);
		// The pointer index goes in the action's index bits: 1 << ACTION_POINTER_INDEX_SHIFT is
		// 256, so this is pointer 1 going down at (700, 400).
		run.touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				100, 100, 700, 400);
		// With no index bits this is pointer 0, so the finger at (100, 100) lifts while the one at
		// (700, 400) stays held.
		run.touch(MotionEvent.ACTION_POINTER_UP, 100, 100, 700, 400);
		run.idle(1100);
		assertEquals(0, centre.getRotation(), 0);
		// The held finger has slid off the right edge when a new one touches the top right.
		run.touch(MotionEvent.ACTION_POINTER_DOWN, 700, 100, 810, 400);
		run.idle(1100);
		// The new finger, pointer 0, tilts the centre plank to +35 degrees while the other finger
		// is still held.
		assertEquals(35, centre.getRotation(), 0.5);
	}

	/** Opens levels through the saves, starts the game, picks level n and moves its first ball
	 * away, so that only the test's balls reach the cans. */
	private static GameRun startAt(int n) throws Exception {
		SavesHandler saves = new SavesHandler(RuntimeEnvironment.getApplication());
		// Saving a score for a slot marks it open; slot 0 and slot n are written before GameRun
		// starts the game.
		saves.setLevelScore(0, 0);
		saves.setLevelScore(n, 0);
		GameRun run = new GameRun();
		// With the saves written, the game opens at the level picker, whose item n - 1 is level n.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(n - 1);
		run.focusToDialog();
		run.tapCard();
		// 100 ms let the level drop its own first ball, which is then moved out of the way.
		run.idle(100);
		clear(run, run.balls().get(0));
		return run;
	}

	private static LevelX level(GameRun run) {
		return GameRun.field(run.game, "level");
	}

	/** A ball of the given type, made as a level makes one, dropped into a can. */
	private static Ball drop(GameRun run, int type, int can) {
		Ball ball = new Ball(0, 0, run.game.getBallTexture(type), type);
		Body body = PhysicsFactory.createCircleBody(run.world(), ball, BodyDef.BodyType.DynamicBody,
				Ballance.FIXTURE_DEF);
		run.scene().attachChild(ball);
		// The connector moves the sprite with the body, in position and rotation, as for a level's
		// own balls.
		run.world().registerPhysicsConnector(new PhysicsConnector(ball, body, true, true));
		run.put(ball, can);
		return ball;
	}

	/** Takes a counted ball out of the way, to the left of the walls, so the can stays empty. */
	private static void clear(GameRun run, Ball ball) {
		Body body = run.body(ball);
		// A ball put in a wrong can has no body left, so there is nothing to move.
		if (body != null) {
			body.setTransform(-4, 0, 0);
			// Gravity 0 keeps the moved body from falling back into play.
			body.setGravityScale(0);
		}
	}
}
