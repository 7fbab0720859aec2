/*
 * Each test starts Ballance afresh in a GameRun and plays it with the taps, touches and clock
 * steps a player would give, then checks the header texts, the progress bar, plank angles, the
 * saves and the dialogs. Private fields of the game, of LevelX and of the scene are read by
 * reflection through GameRun.field. The helpers poll for new balls, read the bar, count planks,
 * reach the scene's background texture and read the card and picker dialogs.
 */
package com.obbevel.ballance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.badlogic.gdx.physics.box2d.Body;
import com.obbevel.ballance.levels.LevelX;
import com.obbevel.ballance.objects.Ball;
import com.obbevel.common.menu.CommonMenu;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Play, sublevel ends, level opening, the level picker and game over, each from Ballance's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PlayTest {

	@Test
	public void controlsTiltPlanksAndBallsScoreInTheirCans() throws Exception {
		GameRun run = new GameRun();
		run.tapCard();
		run.idle(100);
		// Sublevel 1-1 holds twelve balls, and one has already dropped.
		assertEquals("Balls: 11", run.header().get(2));
		Ball first = run.balls().get(0);
		// Level 1 has three cans, so ball types run from 0 to 2.
		assertTrue(first.getType() < 3);
		run.put(first, run.can(first.getType()));
		// A first ball at streak 0 adds exactly its bonus.
		int bonus = first.getBonus();
		assertEquals(Arrays.asList("Score: " + bonus, "Level 1-1", "Balls: 11"), run.header());
		// The bar shows an integer percentage of 9: a bonus of 2 gives 200 / 9 = 22.
		assertEquals(bonus * 100 / 9, bar(run));
		assertTrue(run.sceneTexts().contains("+" + bonus));

		LevelX level = GameRun.field(run.game, "level");
		Sprite centre = GameRun.field(level, "doska1");
		Sprite side = GameRun.field(level, "doska2");
		Body centreBody = GameRun.field(level, "body1");
		Body sideBody = GameRun.field(level, "body3");

		// A touch at the top left tilts only the centre plank to -35 degrees within 1100 ms,
		// sprite and body alike.
		run.touch(MotionEvent.ACTION_DOWN, 100, 100);
		run.idle(1100);
		assertEquals(-35, centre.getRotation(), 0.5);
		assertEquals(-35, Math.toDegrees(centreBody.getAngle()), 0.5);
		assertEquals(0, side.getRotation(), 0);
		run.touch(MotionEvent.ACTION_UP, 100, 100);
		// A touch at the bottom right tilts the side plank to +35 degrees, while the centre plank
		// returns to 0.
		run.touch(MotionEvent.ACTION_DOWN, 700, 400);
		run.idle(1100);
		assertEquals(0, centre.getRotation(), 0);
		assertEquals(0, Math.toDegrees(centreBody.getAngle()), 0.01);
		assertEquals(35, Math.toDegrees(sideBody.getAngle()), 0.5);
		run.touch(MotionEvent.ACTION_UP, 700, 400);
		run.idle(1000);
		assertEquals(0, Math.toDegrees(sideBody.getAngle()), 0.01);

		// The level's timer brings the second ball 4 s after the first.
		assertEquals("Balls: 11", run.header().get(2));
		// 100 + 1100 + 1100 + 1000 = 3300 ms have passed since the first ball; 800 more pass the 4
		// s mark.
		run.idle(800);
		assertEquals("Balls: 10", run.header().get(2));

		Ball wrong = newBall(run, new HashSet<Ball>(Arrays.asList(first)));
		// Adding 1 modulo 3 always names another of the three cans.
		run.put(wrong, (run.can(wrong.getType()) + 1) % 3);
		assertFalse(run.balls().contains(wrong));
		// A ball in a wrong can loses its body and its place in the list, and it scores nothing.
		assertNull(run.body(wrong));
		assertEquals("Score: " + bonus, run.header().get(0));

		// The streak was broken: the next ball scores as a first one, (0 + level 1) * bonus.
		Ball next = newBall(run, new HashSet<Ball>(Arrays.asList(first, wrong)));
		run.put(next, run.can(next.getType()));
		assertEquals("Score: " + (bonus + next.getBonus()), run.header().get(0));
	}

	@Test
	public void aFullBarPassesToTheNextSublevel() throws Exception {
		GameRun run = new GameRun();
		run.tapCard();
		run.play(99);
		// play(99) puts every ball of 1-1 in its own can, which fills the bar; the next sublevel
		// has 18 balls.
		assertEquals(Arrays.asList("Level 1-2", "Balls: 18"), run.header().subList(1, 3));
		assertEquals(0, bar(run));
		// No dialog stands between sublevels.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		run.idle(2300);
		assertEquals(1, run.balls().size());
		assertEquals("Balls: 17", run.header().get(2));
	}

	@Test
	public void passingLevelOneOpensLevelTwoAndEachLevelPlays() throws Exception {
		GameRun run = new GameRun();
		run.tapCard();
		SavesHandler saves = GameRun.field(run.game, "saves");
		for (int sub = 1; sub <= 4; sub++) {
			// Level 2 stays closed through all four sublevels of level 1.
			assertFalse(saves.isLevelOpened(1));
			run.play(99);
		}
		LevelX level = GameRun.field(run.game, "level");
		// After four full sublevels the game is in level 2, level 1's saved score equals the game
		// score, and level 2 opens with a score of 0.
		assertEquals(2, level.getLevelNum());
		assertTrue(saves.getLevelScore(0) > 0);
		assertEquals(saves.getLevelScore(0), level.getGameScore());
		assertEquals(0, saves.getLevelScore(1));
		assertEquals("Level 2", cardText());

		// Slots 2 to 5 are opened so that levels 3 to 6 can be picked.
		for (int i = 2; i < 6; i++) {
			saves.setLevelScore(i, 0);
		}
		// Indexed by level - 1; the first entries, for level 1, are not used.
		int[] cans = { 3, 4, 3, 4, 3, 4 };
		int[] planks = { 3, 3, 2, 3, 3, 3 };
		for (int n = 2; n <= 6; n++) {
			if (n > 2) {
				// Level 2's card is already up after level 1 ends; later levels are picked from
				// the menu, where item n - 1 is level n.
				pick(run, n - 1);
			}
			run.focusToDialog();
			assertEquals("Level " + n, cardText());
			run.tapCard();
			level = GameRun.field(run.game, "level");
			assertEquals(n, level.getLevelNum());
			assertEquals(n + "-1", level.getLevelLabel());
			// Compared by identity: the scene's background texture must be the game's own back + n
			// region.
			assertSame(GameRun.field(run.game, "back" + n), background(run));
			// The explicit type argument lets the field unbox to int.
			assertEquals(cans[n - 1], (int) GameRun.<Integer>field(level, "stakansCount"));
			assertEquals(planks[n - 1], planks(run));

			run.idle(200);
			Ball ball = run.balls().get(0);
			assertTrue(ball.getType() < cans[n - 1]);
			int score = level.getGameScore();
			float restitution = run.body(ball).getFixtureList().get(0).getRestitution();
			// Balls bounce, with restitution 0.9, only in levels 3 and 4.
			assertEquals(n == 3 || n == 4 ? 0.9f : 0f, restitution, 0.001);
			run.put(ball, run.can(ball.getType()));
			// A streak-0 ball scores (cans - 2) times its bonus: once with three cans, twice with
			// four, so level 4 adds 2 * bonus.
			assertEquals("Score: " + (score + (cans[n - 1] - 2) * ball.getBonus()), run.header().get(0));
			// Once in a can, a ball no longer bounces in any level.
			assertEquals(0f, run.body(ball).getFixtureList().get(0).getRestitution(), 0);
			// In level 5 the side plank turns by itself, 10 degrees in 500 ms, within 1 degree.
			if (n == 5) {
				Sprite side = GameRun.field(level, "doska2");
				float angle = side.getRotation();
				run.idle(500);
				assertEquals(angle + 10, side.getRotation(), 1);
			}
		}
	}

	@Test
	public void levelPickerListsLevelsAndExplainsALockedOne() throws Exception {
		SavesHandler saves = new SavesHandler(RuntimeEnvironment.getApplication());
		saves.setLevelScore(0, 120);
		saves.setLevelScore(1, 0);
		GameRun run = new GameRun();
		// Slots 0 and 1 hold scores, so levels 1 and 2 show their best and the rest are locked.
		assertEquals(Arrays.asList("Level 1: best 120", "Level 2: best 0", "Level 3: locked",
				"Level 4: locked", "Level 5: locked", "Level 6: locked"), items());

		// Item 3 is level 4; the locked dialog names level 3 and its four parts.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
		run.focusToDialog();
		AlertDialog locked = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Level locked", shadowOf(locked).getTitle());
		assertEquals("Complete all 4 parts of level 3 to open this level.",
				shadowOf(locked).getMessage());
		run.click(DialogInterface.BUTTON_POSITIVE);
		// OK goes back to the picker, which still shows the same list.
		assertEquals("Level 2: best 0", items().get(1));

		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		run.focusToDialog();
		assertEquals("Level 2", cardText());
		run.tapCard();
		assertEquals("Level 2-1", run.header().get(1));
		// New game in the menu brings back the picker with all six levels.
		shadowOf(run.game).clickMenuItem(CommonMenu.MENU_NEW_GAME);
		assertEquals(6, items().size());
	}

	@Test
	public void gameOverSavesANewBestOrOffersTryAgain() throws Exception {
		GameRun run = new GameRun();
		run.tapCard();
		SavesHandler saves = GameRun.field(run.game, "saves");
		// play(2) plays 1-1 to its end with only two balls in their own cans.
		run.play(2);
		LevelX level = GameRun.field(run.game, "level");
		int best = level.getGameScore();
		assertTrue(best > 0);
		AlertDialog over = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Game over", shadowOf(over).getTitle());
		// startsWith, because a world rank line can follow the first line.
		assertTrue(shadowOf(over).getMessage().toString().startsWith("New high score: " + best + "!"));
		assertEquals("Submit", over.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertEquals("New game", over.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		// The first score becomes the new best, both as the saved score and as level 1's score.
		assertEquals(best, saves.getSavedScore());
		assertEquals(best, saves.getLevelScore(0));

		run.click(DialogInterface.BUTTON_NEGATIVE);
		// New game submits nothing, so the global saved score stays -1.
		assertEquals(-1, saves.getGlobalSavedScore());
		run.focusToDialog();
		assertEquals("Level 1", cardText());
		assertEquals(Arrays.asList("Score: 0", "Level 1-1", "Balls: 12"), run.header());
		run.tapCard();
		run.play(0);
		over = (AlertDialog) ShadowDialog.getLatestDialog();
		// A score of 0 keeps the earlier best; the message gives both values.
		assertEquals("Your score: 0\nYour best: " + best, shadowOf(over).getMessage());
		assertEquals(best, saves.getSavedScore());
		assertEquals(best, saves.getLevelScore(0));

		run.click(DialogInterface.BUTTON_NEGATIVE);
		run.focusToDialog();
		assertEquals("Level 1", cardText());
		run.tapCard();
		run.idle(2300);
		// The third game drops its first ball just as the first game did.
		assertEquals(1, run.balls().size());
	}

	/** Opens the level picker from the menu's New game and picks a level. */
	static void pick(GameRun run, int index) {
		shadowOf(run.game).clickMenuItem(CommonMenu.MENU_NEW_GAME);
		run.focusToDialog();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
		run.focusBack();
		run.idle(100);
	}

	private static Ball newBall(GameRun run, Set<Ball> old) {
		// Up to 50 rounds of 100 ms, or 5 s of game time, before the test fails.
		for (int i = 0; i < 50; i++) {
			for (Ball ball : run.balls()) {
				if (!old.contains(ball)) {
					return ball;
				}
			}
			run.idle(100);
		}
		throw new AssertionError("no new ball");
	}

	private static int bar(GameRun run) {
		return GameRun.<ProgressBar>field(run.game, "progressBar").getProgress();
	}

	/** The sprites in the scene that are not balls. */
	private static int planks(GameRun run) {
		int n = 0;
		for (int i = 0; i < run.scene().getChildCount(); i++) {
			IEntity child = run.scene().getChild(i);
			n += child instanceof Sprite && !(child instanceof Ball) ? 1 : 0;
		}
		return n;
	}

	private static Object background(GameRun run) {
		// AndEngine's scene keeps its background in mBackground, whose mSprite holds the texture
		// region; each step is read by reflection.
		Object sprite = GameRun.field(GameRun.field(run.scene(), "mBackground"), "mSprite");
		return GameRun.field(sprite, "mTextureRegion");
	}

	private static String cardText() {
		Dialog card = ShadowDialog.getLatestDialog();
		// The assertion fails unless the card is up, so a missing card is reported here rather
		// than as a wrong text.
		assertTrue(card.isShowing());
		return ((TextView) card.findViewById(R.id.text)).getText().toString();
	}

	private static java.util.List<String> items() {
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(list.isShowing());
		// The title makes sure the latest dialog is the level picker.
		assertEquals("Select level", shadowOf(list).getTitle());
		java.util.List<String> items = new java.util.ArrayList<String>();
		for (CharSequence item : shadowOf(list).getItems()) {
			items.add(item.toString());
		}
		return items;
	}
}
