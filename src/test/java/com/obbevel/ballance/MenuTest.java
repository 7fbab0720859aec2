/*
 * Plays the real game through GameRun and checks the options menu, settings round trip, back-key
 * quit dialog, control vibration and home banner. Menu items are chosen through
 * onOptionsItemSelected on a hand-filled menu, each followed by a focus move to any dialog opened;
 * sounds are counted from the engine's SoundPool shadow.
 */
package com.obbevel.ballance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.obbevel.common.menu.CommonMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The options menu and settings, the back key, vibration and the ads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuTest {

	@Test
	public void menuItemsDoTheirWork() throws Exception {
		GameRun run = new GameRun();
		run.tapCard();
		// Three seconds after the card, balls have started falling, which the next assert needs.
		run.idle(3000);
		assertFalse(run.balls().isEmpty());
		Menu menu = menu(run);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getTitle().toString());
		}
		assertEquals(Arrays.asList("New game", "High scores", "Global scores", "Help", "Settings",
				"About", "More games", "Quit"), titles);

		// Counting SoundPool plays around the new game shows it plays exactly one sound.
		int played = played(run);
		select(run, menu, CommonMenu.MENU_NEW_GAME);
		run.idle(100);
		run.focusToDialog();
		// A new game clears the balls and puts up the Level 1 card again.
		assertTrue(run.balls().isEmpty());
		assertEquals(played + 1, played(run));
		assertEquals("Level 1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text))
				.getText().toString());
		run.tapCard();

		select(run, menu, CommonMenu.MENU_HIGHSCORES);
		AlertDialog high = ShadowAlertDialog.getLatestAlertDialog();
		// Before the saved global score changes the neutral button is hidden; after
		// setGlobalSavedScore(-1) the same dialog labels it Submit.
		assertTrue(shadowOf(high).getMessage().toString().startsWith("Your best: 0\nWorld rank: "));
		assertEquals(View.GONE, high.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
		run.click(DialogInterface.BUTTON_POSITIVE);
		new SavesHandler(run.game).setGlobalSavedScore(-1);
		select(run, menu, CommonMenu.MENU_HIGHSCORES);
		assertEquals("Submit", ShadowAlertDialog.getLatestAlertDialog()
				.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		run.click(DialogInterface.BUTTON_POSITIVE);

		select(run, menu, CommonMenu.MENU_GLOBAL_SCORES);
		// Global scores uses a plain start; settings uses startActivityForResult with request code
		// 3.
		assertEquals(ScoresTab.class.getName(),
				shadowOf(run.game).getNextStartedActivity().getComponent().getClassName());
		select(run, menu, CommonMenu.MENU_SETTINGS);
		IntentForResult settings = shadowOf(run.game).getNextStartedActivityForResult();
		assertEquals(3, settings.requestCode);
		assertEquals(Settings.class.getName(), settings.intent.getComponent().getClassName());

		select(run, menu, CommonMenu.MENU_HELP);
		assertTrue(texts(ShadowDialog.getLatestDialog()).contains(
				run.game.getString(R.string.help_content)));
		ShadowDialog.getLatestDialog().dismiss();
		select(run, menu, CommonMenu.MENU_ABOUT);
		assertTrue(texts(ShadowDialog.getLatestDialog()).contains(
				run.game.getString(R.string.about_gamedescription)));
		ShadowDialog.getLatestDialog().dismiss();

		select(run, menu, CommonMenu.MENU_MORE_GAMES);
		Intent browser = shadowOf(run.game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://games.example/?tag=android", browser.getDataString());

		assertFalse(run.game.isFinishing());
		// isFinishing is checked before and after, so only the Quit item can have finished the
		// activity.
		select(run, menu, CommonMenu.MENU_QUIT);
		assertTrue(run.game.isFinishing());
	}

	/** Both boxes unticked on the settings screen: no start sound on a new game, no vibration. */
	@Test
	public void settingsAreStoredAndReadBackOnReturn() throws Exception {
		GameRun run = new GameRun();
		run.tapCard();
		select(run, menu(run), CommonMenu.MENU_SETTINGS);
		IntentForResult request = shadowOf(run.game).getNextStartedActivityForResult();
		// Built from the intent the game sent, the Settings screen writes to the same default
		// preferences the game reads.
		Settings settings = Robolectric.buildActivity(Settings.class, request.intent).setup().get();
		ListView list = settings.getListView();
		// Each click flips one box; the reads below fall back to true and expect false, so both
		// boxes end unticked.
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(run.game)
				.getBoolean("obbevel.game.canSound", true));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(run.game)
				.getBoolean("obbevel.game.canVibrate", true));
		settings.finish();
		// receiveResult replays the return to the game's onActivityResult; the checks below show
		// the new values took effect.
		shadowOf(run.game).receiveResult(request.intent, Activity.RESULT_CANCELED, null);

		int played = played(run);
		select(run, menu(run), CommonMenu.MENU_NEW_GAME);
		run.idle(100);
		// With sound off the new game adds no SoundPool play.
		assertEquals(played, played(run));
		run.focusToDialog();
		run.tapCard();
		run.touch(MotionEvent.ACTION_DOWN, 100, 100);
		assertFalse(shadowOf(vibrator(run)).isVibrating());
	}

	@Test
	public void backKeyAsksBeforeQuitting() throws Exception {
		// Ad threads already alive are noted first, so only those this activity starts are checked
		// later.
		Set<Thread> others = adThreads();
		GameRun run = new GameRun();
		run.tapCard();
		run.idle(1000);
		back(run);
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you really want to quit?", shadowOf(quit).getMessage().toString());
		List<String> header = run.header();
		// While the quit dialog is up, 5000 ms of looper time leaves the header unchanged.
		run.idle(5000);
		assertEquals(header, run.header());
		run.click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(run.game.isFinishing());
		// After Cancel, the same 5000 ms change the header, so play went on.
		run.idle(5000);
		assertFalse(header.equals(run.header()));

		back(run);
		run.click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(run.game.isFinishing());

		// The ad flip timer ends with the activity.
		Set<Thread> timers = adThreads();
		timers.removeAll(others);
		assertFalse(timers.isEmpty());
		// Pausing, stopping and destroying the activity must end its ad threads; each gets up to 2
		// s of real time to exit.
		run.controller.pause().stop().destroy();
		for (Thread timer : timers) {
			timer.join(2000);
			assertFalse(timer.isAlive());
		}
	}

	@Test
	public void controlPressVibratesUnlessTheRingerIsSilent() throws Exception {
		GameRun run = new GameRun();
		run.tapCard();
		run.touch(MotionEvent.ACTION_DOWN, 100, 100);
		assertTrue(shadowOf(vibrator(run)).isVibrating());
		// A control press starts one 40 ms vibration, which has ended after release plus 100 ms.
		assertEquals(40, shadowOf(vibrator(run)).getMilliseconds());
		run.touch(MotionEvent.ACTION_UP, 100, 100);
		run.idle(100);
		assertFalse(shadowOf(vibrator(run)).isVibrating());

		((AudioManager) run.game.getSystemService(Context.AUDIO_SERVICE))
				.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		run.touch(MotionEvent.ACTION_DOWN, 100, 100);
		assertFalse(shadowOf(vibrator(run)).isVibrating());
	}

	@Test
	public void homeBannerOpensTheBrowserAndTenClicksRemoveTheAds() throws Exception {
		GameRun run = new GameRun();
		run.idle(100);
		ViewGroup area = (ViewGroup) run.game.findViewById(R.id.adLayout);
		assertEquals(View.VISIBLE, area.getVisibility());
		ViewGroup flipper = (ViewGroup) area.getChildAt(0);
		ImageView banner = (ImageView) flipper.getChildAt(0);
		// At mdpi one dp is one pixel, and the banner measures 480 by 75.
		assertEquals(R.drawable.banner_480x75, shadowOf(banner.getDrawable()).getCreatedFromResId());
		assertEquals(480, banner.getWidth());
		assertEquals(75, banner.getHeight());

		// Each of ten clicks opens the home link; after the tenth the flipper is invisible.
		for (int click = 1; click <= 10; click++) {
			assertEquals(View.VISIBLE, flipper.getVisibility());
			((View) flipper.getChildAt(0)).performClick();
			Intent browser = shadowOf(run.game).getNextStartedActivity();
			assertEquals("http://promo.example/adforwarder.php?target=home", browser.getDataString());
			run.idle(100);
		}
		assertEquals(View.INVISIBLE, flipper.getVisibility());

		// A second GameRun starts with the ad area gone and empty, so the removal outlives the
		// first activity.
		GameRun again = new GameRun();
		area = (ViewGroup) again.game.findViewById(R.id.adLayout);
		assertEquals(View.GONE, area.getVisibility());
		assertEquals(0, area.getChildCount());
	}

	private static Menu menu(GameRun run) {
		// Any Menu can be filled by onCreateOptionsMenu; a PopupMenu anchored on the controls
		// supplies one without an action bar.
		Menu menu = new PopupMenu(run.game, run.game.findViewById(R.id.buts)).getMenu();
		run.game.onCreateOptionsMenu(menu);
		return menu;
	}

	/** Selects a menu item and moves focus to a dialog that it opens. */
	private static void select(GameRun run, Menu menu, int id) {
		// onOptionsItemSelected must return true, so an id the game does not handle fails here.
		assertTrue(run.game.onOptionsItemSelected(menu.findItem(id)));
		run.focusToDialog();
	}

	private static void back(GameRun run) {
		// Only the key-down is sent; the quit dialog opens on it.
		run.game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		run.focusToDialog();
	}

	/** The live threads that run the ad handler's code. */
	private static Set<Thread> adThreads() {
		Set<Thread> threads = new HashSet<Thread>();
		// A thread counts if any frame is in AdHandler or one of its inner or anonymous classes,
		// as those names share the prefix.
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : e.getValue()) {
				if (frame.getClassName().startsWith("com.obbevel.common.ad.AdHandler")) {
					threads.add(e.getKey());
				}
			}
		}
		return threads;
	}

	private static Vibrator vibrator(GameRun run) {
		return (Vibrator) run.game.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/** The sounds played so far through the engine's SoundPool. */
	private static int played(GameRun run) {
		// Two private fields lead to the shadow's list of played sounds, so the count covers every
		// play since the engine's SoundPool was made.
		SoundPool pool = GameRun.field(run.game.mEngine.getSoundManager(), "mSoundPool");
		List<?> played = GameRun.field(shadowOf(pool), "playedSounds");
		return played.size();
	}

	private static String texts(Dialog dialog) {
		List<String> texts = new ArrayList<String>();
		GameRun.collect(dialog.getWindow().getDecorView(), texts);
		return String.join("\n", texts) + "\n";
	}
}
