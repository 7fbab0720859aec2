/*
 * Drives a real Ballance activity under Robolectric: it points the JVM's HTTP proxy at one shared
 * score server, builds and focuses the activity, and offers helpers to tap dialogs, touch the
 * controls, read the header and reach scene objects through private fields. Time passes only
 * through idle on the main looper, so state-changing helpers idle afterwards; focus moves by hand
 * through focusToDialog and focusBack.
 */
package com.obbevel.ballance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.badlogic.gdx.physics.box2d.Body;
import com.obbevel.ballance.objects.Ball;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.extension.physics.box2d.PhysicsWorld;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewGroup;

import scoreserver.ScoreServer;

/**
 * Runs Ballance as a device would: the score server stand-in listens on 127.0.0.1 and the JVM's
 * http proxy setting points at it; the window gets focus after setup, loses it while a dialog is
 * up and gets it back when the dialog closes. Time passes on the main looper clock.
 */
public class GameRun {
	/**
	 * Created once per JVM and reused, so every run and LibraryCallsTest talk to the same server.
	 */
	static ScoreServer server;

	public final ActivityController<Ballance> controller;
	public final Ballance game;

	static void startServer() throws IOException {
		if (server == null) {
			server = new ScoreServer(0);
		}
		// Set on every call, not just on creation, so each run reapplies the proxy to the server's
		// actual port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	public GameRun() throws IOException {
		startServer();
		// setup runs create, start, resume and visible, so the first level card can already be up.
		controller = Robolectric.buildActivity(Ballance.class).setup();
		game = controller.get();
		controller.windowFocusChanged(true);
		idle(50);
		focusToDialog();
	}

	public void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** A dialog is open: the window loses focus to it, as on a device. */
	public void focusToDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			controller.windowFocusChanged(false);
		}
	}

	/** The dialogs are closed: the window gets focus back. */
	public void focusBack() {
		controller.windowFocusChanged(true);
		idle(50);
	}

	/** Taps the level card, which holds focus while it is up, and lets play begin. */
	public void tapCard() {
		focusToDialog();
		Dialog card = ShadowDialog.getLatestDialog();
		// One ACTION_DOWN at (10, 10) on the card's root is the whole tap; no ACTION_UP is sent.
		long t = SystemClock.uptimeMillis();
		card.findViewById(R.id.layout_root).dispatchTouchEvent(
				MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		focusBack();
	}

	/** Clicks a button of the latest alert dialog and moves focus as the result asks. */
	public void click(int which) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(which).performClick();
		// 50 ms lets a follow-up dialog open before deciding where focus goes.
		idle(50);
		Dialog now = ShadowDialog.getLatestDialog();
		if (now != null && now.isShowing()) {
			focusToDialog();
		} else {
			focusBack();
		}
	}

	/** The header's texts: score, level, balls. */
	public List<String> header() {
		List<String> texts = new ArrayList<String>();
		collect(game.findViewById(R.id.header), texts);
		return texts;
	}

	/** The texts of the text views under v, in order. */
	public static void collect(View v, List<String> texts) {
		if (v instanceof TextView) {
			texts.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}

	public Scene scene() {
		// Fields are found by name at run time, so renaming mScene or mPhysicsWorld breaks these
		// helpers only when a test runs.
		return field(game, "mScene");
	}

	public PhysicsWorld world() {
		return field(game, "mPhysicsWorld");
	}

	public List<Ball> balls() {
		List<Ball> balls = new ArrayList<Ball>();
		Scene scene = scene();
		for (int i = 0; i < scene.getChildCount(); i++) {
			if (scene.getChild(i) instanceof Ball) {
				balls.add((Ball) scene.getChild(i));
			}
		}
		return balls;
	}

	public Body body(Ball ball) {
		return world().getPhysicsConnectorManager().findBodyByShape(ball);
	}

	/** The texts in the scene, such as the rising points and the rank texts. */
	public Set<String> sceneTexts() {
		Set<String> texts = new HashSet<String>();
		Scene scene = scene();
		for (int i = 0; i < scene.getChildCount(); i++) {
			if (scene.getChild(i) instanceof Text) {
				texts.add(GameRun.<String>field(scene.getChild(i), "mText"));
			}
		}
		return texts;
	}

	/** Touches the controls with fingers 0, 1 ... at the (x, y) pairs given, in that order. */
	public void touch(int action, float... xy) {
		// An odd count drops the last value, since xy.length / 2 rounds down.
		int[] ids = new int[xy.length / 2];
		MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = i;
			points[i] = new MotionEvent.PointerCoords();
			points[i].x = xy[2 * i];
			points[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		// Pointer ids run 0..n-1 in argument order; metaState is 0, both precisions 1, and device
		// id, edge flags, source and flags 0.
		game.findViewById(R.id.buts).dispatchTouchEvent(
				MotionEvent.obtain(t, t, action, ids.length, ids, points, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * Plays on, putting the first `right` balls in their own cans and the rest in the next can,
	 * until a dialog opens or the sublevel changes; returns the scene texts shown meanwhile.
	 */
	public Set<String> play(int right) {
		// Index 1 of the header is the level text; a change there ends the loop.
		String label = header().get(1);
		Set<Ball> seen = new HashSet<Ball>();
		Set<String> shown = new HashSet<String>();
		// At 1000 steps of 100 ms, one call runs at most 100 s of looper time.
		for (int i = 0; i < 1000 && label.equals(header().get(1)); i++) {
			for (Ball ball : balls()) {
				// Each ball is placed once, when first seen; with right = 2 the first two seen go
				// to their own can, the rest to the next.
				if (seen.add(ball)) {
					int can = can(ball.getType());
					// (can + 1) % 3 keeps the wrong can among the first three even with four cans:
					// a ball for can 3 goes to can 1.
					move(body(ball), seen.size() <= right ? can : (can + 1) % 3);
				}
			}
			idle(100);
			// Texts are gathered after every step, so short-lived ones still appear in the result.
			shown.addAll(sceneTexts());
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing()) {
				focusToDialog();
				break;
			}
		}
		return shown;
	}

	/** The can, left to right, that takes balls of this type: four-can levels order them 0, 1, 3, 2. */
	public int can(int type) {
		// With four cans types 2 and 3 swap: can(2) is 3 and can(3) is 2.
		return cans() == 3 ? type : new int[] { 0, 1, 3, 2 }[type];
	}

	private int cans() {
		return GameRun.<Integer>field(field(game, "level"), "stakansCount");
	}

	/** Puts a body just inside a can, as a ball falls in. */
	public void move(Body body, int can) {
		// The width is split into 2 × cans + 1 columns: 7 for three cans, 9 for four.
		float column = game.getMetrics().widthPixels / (cans() == 3 ? 7f : 9f);
		// The centre is can * 2 + 1.5 columns in: at 800 px with three cans a column is about
		// 114.3 px, so can 0 sits at about 171 px, 5.36 after the division by 32.
		body.setTransform((can * 2 + 1.5f) * column / 32, 330 / 32f, 0);
	}

	public void put(Ball ball, int can) {
		move(body(ball), can);
		idle(100);
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) {
		// Walks up from the runtime class so inherited private fields are found; the first class
		// declaring the name wins.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	/** TabActivity and TabHost as on a device (Robolectric's own shadows show no tabs). */
	@Implements(TabActivity.class)
	public static class DeviceTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class DeviceTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class DeviceTabSpec {
	}
}
