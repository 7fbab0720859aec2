/*
 * Each test gets a score server of its own: @Before keeps GameRun's shared server, puts a fresh
 * ScoreServer in GameRun.server and starts it, and @After stops that server and brings the shared
 * one back. Records are stored through ScoreService before the game is made, a game is played to
 * game over, and then the dialogs, the saves and the scores screen are checked. Replies arrive off
 * the main thread, so the tests poll in rounds of a 10 ms sleep and 50 ms of main looper, up to
 * 500 rounds. A submit is made to fail by pointing http.proxyPort at a closed port.
 */
package com.obbevel.ballance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obbevel.common.menu.CommonMenu;
import com.obbevel.common.score.GlobalPositionServiceOptimal;
import com.obbevel.common.score.RankRuleTest;
import com.obbevel.common.score.ScoreService;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import scoreserver.ScoreServer;

/** Submitting a score, the world rank and the scores screen, against the score server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = { GameRun.DeviceTabActivity.class,
		GameRun.DeviceTabHost.class, GameRun.DeviceTabSpec.class })
public class ScoresTest {
	// The server GameRun held before this test; @After puts it back.
	private ScoreServer shared;
	// Scene texts seen while playing, as play returns them.
	private final Set<String> texts = new HashSet<String>();

	/** Each test has a score server of its own, and the world records are not loaded yet. */
	@Before
	public void ownServer() throws Exception {
		// Makes sure the shared server is running before it is kept.
		GameRun.startServer();
		shared = GameRun.server;
		GameRun.server = new ScoreServer(0);
		GameRun.startServer();
		// Cleared so that the world records are fetched from this test's server.
		RankRuleTest.records().clear();
	}

	@After
	public void sharedServer() throws Exception {
		GameRun.server.stop();
		GameRun.server = shared;
		GameRun.startServer();
		RankRuleTest.records().clear();
	}

	@Test
	public void submitFromGameOverOpensTheScoresScreenWithTheScore() throws Exception {
		GameRun run = new GameRun();
		AlertDialog over = playToGameOver(run, 1);
		SavesHandler saves = new SavesHandler(run.game);
		int score = saves.getSavedScore();
		assertTrue(score > 0);
		// No world records were loaded, so the rank reads n/a.
		assertEquals("New high score: " + score + "!\nWorld rank: n/a", shadowOf(over).getMessage());

		run.click(DialogInterface.BUTTON_POSITIVE);
		name().setText("Ann");
		run.click(DialogInterface.BUTTON_POSITIVE);
		// A progress dialog shows while the submit is in flight.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		IntentForResult scores = null;
		for (int i = 0; i < 500 && scores == null; i++) {
			Thread.sleep(10);
			run.idle(50);
			scores = shadowOf(run.game).getNextStartedActivityForResult();
		}
		assertNotNull(scores);
		// The scores screen is started for a result with request code 2.
		assertEquals(2, scores.requestCode);
		assertEquals("Ann", saves.getSavedNameForScore());
		// A score that was sent is kept as the global saved score.
		assertEquals(score, saves.getGlobalSavedScore());
		assertEquals(Arrays.asList("Top ten", "1.", "Ann", "" + score), rows(scores.intent, "Ann"));

		shadowOf(run.game).receiveResult(scores.intent, Activity.RESULT_OK, null);
		run.focusBack();
		assertCard(run);
	}

	@Test
	public void worldRankShowsInPlayAndDialogsAndAFailedSubmitStaysUnsent() throws Exception {
		store(1000, 900, 800, 3);
		GameRun run = new GameRun();
		// Waits for the world records to load; a rank of 0 means they have not arrived yet.
		for (int i = 0; i < 500 && GlobalPositionServiceOptimal.getWorldPosition(1) == 0; i++) {
			Thread.sleep(10);
			run.idle(50);
		}
		// the first ball scores 1 or 2 (rank 5), the second brings 3 or more (rank 4)
		AlertDialog over = playToGameOver(run, 2);
		assertTrue(texts.containsAll(Arrays.asList("New record!", "World #4")));
		SavesHandler saves = new SavesHandler(run.game);
		int score = saves.getSavedScore();
		assertEquals("New high score: " + score + "!\nWorld rank: 4", shadowOf(over).getMessage());

		run.click(DialogInterface.BUTTON_POSITIVE);
		name().setText("Bob");
		// A ServerSocket on port 0 takes a free port and is closed at once, so nothing listens
		// there and requests through the proxy are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		}
		run.click(DialogInterface.BUTTON_POSITIVE);
		AlertDialog error = null;
		for (int i = 0; i < 500 && error == null; i++) {
			Thread.sleep(10);
			run.idle(50);
			Dialog d = ShadowDialog.getLatestDialog();
			error = d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
		}
		// Called once the failure has shown, so that the later steps reach a server again.
		GameRun.startServer();
		assertEquals("Submit failed", shadowOf(error).getTitle());
		// A failed submit keeps the global saved score at -1.
		assertEquals(-1, saves.getGlobalSavedScore());
		run.click(DialogInterface.BUTTON_POSITIVE);
		assertCard(run);

		run.tapCard();
		shadowOf(run.game).clickMenuItem(CommonMenu.MENU_HIGHSCORES);
		run.focusToDialog();
		assertEquals("Your best: " + score + "\nWorld rank: 4",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		// The neutral button reopens the name dialog, which still holds the name from the failed
		// try.
		run.click(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("Bob", name().getText().toString());
		run.click(DialogInterface.BUTTON_NEGATIVE);
		// Cancelling sends nothing.
		assertEquals(-1, saves.getGlobalSavedScore());
		assertCard(run);
	}

	@Test
	public void globalScoresListsTheServersTopRows() throws Exception {
		store(20, 30);
		GameRun run = new GameRun();
		shadowOf(run.game).clickMenuItem(CommonMenu.MENU_GLOBAL_SCORES);
		// p1 with 30 comes before p0 with 20, because the rows run from the highest score down.
		assertEquals(Arrays.asList("Top ten", "1.", "p1", "30", "2.", "p0", "20"),
				rows(shadowOf(run.game).getNextStartedActivity(), "p0"));
	}

	@Test
	public void scoresScreenSaysWhenThereAreNoRecordsOrNoServer() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScoresTab.class);
		// This test's fresh server holds no records.
		assertEquals(Arrays.asList("Top ten", "No records yet."), rows(intent, "No records yet."));
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		}
		String failed = "Could not load the scores. Please try again later.";
		assertEquals(Arrays.asList("Top ten", failed), rows(intent, failed));
	}

	/** Other players' records of the game's classic scores. */
	private static void store(int... scores) {
		for (int i = 0; i < scores.length; i++) {
			// Record i gets id i and name p + i; a failed submit fails the test here.
			assertTrue(new ScoreService("ballance", "classic", "id" + i, "p" + i, scores[i]).submitRecord());
		}
	}

	/** Plays level 1-1 to its end: the first balls go into their own cans, the rest into wrong ones. */
	private AlertDialog playToGameOver(GameRun run, int right) {
		run.tapCard();
		texts.addAll(run.play(right));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue("the game did not end", d instanceof AlertDialog && d.isShowing());
		return (AlertDialog) d;
	}

	private static EditText name() {
		return (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.username_edit);
	}

	/** Opens the scores screen and waits for its rows, or its text, to hold what is expected. */
	private static List<String> rows(Intent intent, String expected) throws Exception {
		Activity tab = Robolectric.buildActivity(ScoresTab.class, intent).setup().get();
		List<String> texts = new ArrayList<String>();
		// Stops at the expected text, or after 500 rounds returns what it last saw, so the
		// caller's assertion shows it.
		for (int i = 0; i < 500 && !texts.contains(expected); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			texts.clear();
			GameRun.collect(tab.getWindow().getDecorView(), texts);
		}
		return texts;
	}

	private static void assertCard(GameRun run) {
		Dialog card = ShadowDialog.getLatestDialog();
		assertTrue(card.isShowing());
		assertEquals("Level 1", ((TextView) card.findViewById(R.id.text)).getText().toString());
		// The new game's header starts again at score 0.
		assertEquals("Score: 0", run.header().get(0));
	}
}
