/*
 * Builds a bare Activity and drives the common popup, score-header and scores-tab classes
 * directly. Score data goes through the real ScoreService to the server GameRun.startServer sets
 * up, each test under its own game name. The waits pair a real sleep with a looper idle, since
 * idling gives other threads no time.
 */
package com.obbevel.ballance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obbevel.common.ICommonHandler;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.activity.base.SingleScoresTab;
import com.obbevel.common.popup.PopupManager;
import com.obbevel.common.score.GlobalPositionServiceOptimal;
import com.obbevel.common.score.ScoreListView;
import com.obbevel.common.score.ScorePlaceFlipper;
import com.obbevel.common.score.ScoreService;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Common library classes that other games call and this one does not reach. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LibraryCallsTest {

	@Test
	public void popupsShowTheirTextOverTheViewAndCloseOnTheirOwnTimers() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		View parent = host.getWindow().getDecorView();
		// The quick popup takes the defaults; the second sets colour, text size 30, 1000 ms on
		// screen and x offset -50, as the asserts below show.
		PopupManager.showPopup(host, parent, "+10");
		PopupManager.showPopupAt(host, parent, "Level up", Color.MAGENTA, 30, 1000, null, -50);

		// Popups are found by text across all window roots, so each needs a distinct text.
		TextView quick = popup("+10");
		assertEquals(PopupManager.POPUP_COLOR, quick.getCurrentTextColor());
		assertEquals(PopupManager.TEXT_SIZE, quick.getTextSize(), 0.01f);
		// The popup's own window params: 200 by 46, x offset 40, centred, with the popup animation
		// style.
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) quick.getRootView().getLayoutParams();
		assertEquals(200, lp.width);
		assertEquals(46, lp.height);
		assertEquals(40, lp.x);
		assertEquals(Gravity.CENTER, lp.gravity & Gravity.CENTER);
		assertEquals(R.style.AnimationPopup, lp.windowAnimations);
		TextView slow = popup("Level up");
		assertEquals(Color.MAGENTA, slow.getCurrentTextColor());
		assertEquals(30, slow.getTextSize(), 0.01f);
		assertEquals(-50, ((WindowManager.LayoutParams) slow.getRootView().getLayoutParams()).x);

		// After the default delay only the quick popup is gone; idling the rest of 1000 ms closes
		// the second, exactly 1000 ms after it opened.
		idle(PopupManager.POPUP_DISMISS_DELAY);
		assertNull(popup("+10"));
		assertNotNull(popup("Level up"));
		idle(1000 - PopupManager.POPUP_DISMISS_DELAY);
		assertNull(popup("Level up"));
	}

	@Test
	public void scoreHeaderShowsTheScoreAndFlipsToTheRankWhenItChanges() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// A game name of its own keeps these three records apart from the other tests' records on
		// the shared server.
		provide(host, "flipgame");
		submit("flipgame", "a", 300);
		submit("flipgame", "b", 200);
		submit("flipgame", "c", 100);
		TableRow row = new TableRow(host);
		host.setContentView(row);

		ScorePlaceFlipper header = new ScorePlaceFlipper();
		// The header adds a ViewFlipper as the row's first child: score text first, rank text
		// second.
		header.initScoreHeader(row, 0);
		ViewFlipper flipper = (ViewFlipper) row.getChildAt(0);
		assertEquals("Score: 0", text(flipper, 0));
		assertEquals("World #- ", text(flipper, 1));
		// Polls at most 500 times, each a 10 ms real sleep and 50 ms of looper time, until
		// getWorldPosition(1) returns 4.
		for (int i = 0; i < 500 && GlobalPositionServiceOptimal.getWorldPosition(1) != 4; i++) {
			Thread.sleep(10);
			idle(50);
		}

		// 250 falls between 300 and 200, so the rank reads 2 and the flipper shows the rank child.
		header.updateScore(250);
		assertEquals("Score: 250", text(flipper, 0));
		assertEquals("World #2 ", text(flipper, 1));
		assertEquals(1, flipper.getDisplayedChild());
		// Robolectric's ViewFlipper does not animate: end the rank's flip-in as a screen does.
		Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
		animationEnd.setAccessible(true);
		animationEnd.invoke(flipper.getChildAt(1));
		// Once the flip-in ends, 1500 ms of looper time brings the score back.
		idle(1500);
		assertEquals(0, flipper.getDisplayedChild());

		// 260 keeps rank 2, so no flip happens.
		header.updateScore(260);
		assertEquals("Score: 260", text(flipper, 0));
		assertEquals(0, flipper.getDisplayedChild());
		header.updateScore(350);
		assertEquals("World #1 ", text(flipper, 1));
		assertEquals(1, flipper.getDisplayedChild());
	}

	/**
	 * The device tab shadows from GameRun let the tab widget build its real tab views.
	 */
	@Test
	@Config(shadows = { GameRun.DeviceTabActivity.class, GameRun.DeviceTabHost.class, GameRun.DeviceTabSpec.class })
	public void singleScoresTabShowsTheTopTenOfTheProvidersGame() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		provide(host, "tabgame");
		submit("tabgame", "Ann", 500);
		submit("tabgame", "Bob", 700);
		// With checkActivities on, starting an activity missing from the manifest throws, so this
		// start also checks that SingleScoresTab is declared.
		shadowOf(host.getApplication()).checkActivities(true);
		host.startActivity(new Intent(host, SingleScoresTab.class));
		// Robolectric only records the start, so the activity is built from the captured intent.
		Intent started = shadowOf(host).getNextStartedActivity();
		SingleScoresTab tab = Robolectric.buildActivity(SingleScoresTab.class, started).setup().get();

		assertEquals(1, tab.getTabWidget().getTabCount());
		assertEquals("Top ten", ((TextView) tab.getTabWidget().getChildTabViewAt(0)
				.findViewById(android.R.id.title)).getText().toString());
		ScoreListView list = (ScoreListView) tab.getTabHost().getCurrentView();
		TableLayout table = (TableLayout) list.getChildAt(0);
		// A TableRow as first child means the records replaced the wait message; the wait covers
		// the list's plain fetch thread and its posted result.
		for (int i = 0; i < 500 && !(table.getChildAt(0) instanceof TableRow); i++) {
			Thread.sleep(10);
			idle(50);
		}
		// Two records, two rows: Bob's 700 outranks Ann's 500, so Bob takes place 1.
		assertEquals(2, table.getChildCount());
		assertEquals("1.", text((TableRow) table.getChildAt(0), 0));
		assertEquals("Bob", text((TableRow) table.getChildAt(0), 1));
		assertEquals("700", text((TableRow) table.getChildAt(0), 2));
		assertEquals("Ann", text((TableRow) table.getChildAt(1), 1));
	}

	/** The caller's own handler: DataProvider's game is the given one, on the host activity. */
	private static void provide(final Activity host, String game) {
		DataProvider.initInstance(new ICommonHandler() {
			public Context getContext() {
				return host;
			}

			public void start() {
			}

			public void showRecords(String gameType, boolean forResult) {
			}
		}, game);
	}

	private static void submit(String game, String name, int score) throws Exception {
		// Sets the server and proxy up first, for tests that build no GameRun.
		GameRun.startServer();
		assertTrue(new ScoreService(game, "classic", name + "-id", name, score).submitRecord());
	}

	/** The text view of a shown popup with that text, or null when none is on screen. */
	private static TextView popup(String text) {
		// Searches every root WindowManagerGlobal holds, since each popup sits in a window of its
		// own.
		WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
		for (String name : wm.getViewRootNames()) {
			TextView tv = find(wm.getRootView(name), text);
			if (tv != null && tv.isShown()) {
				return tv;
			}
		}
		return null;
	}

	private static TextView find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView tv = find(g.getChildAt(i), text);
				if (tv != null) {
					return tv;
				}
			}
		}
		return null;
	}

	private static String text(ViewGroup g, int i) {
		return ((TextView) g.getChildAt(i)).getText().toString();
	}

	/**
	 * Advances only the main looper clock; background threads gain no time from it.
	 */
	private static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}
}
