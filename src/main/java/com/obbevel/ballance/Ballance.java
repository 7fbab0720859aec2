/*
 * Runs a landscape ball-collecting game on AndEngine with Box2D physics inside one Android
 * activity, and also handles its menus, dialogs, saved scores and global score submission.
 * onCreate sizes the engine to the display and lays the control and header layout over the GL
 * surface; the first doResume loads textures, fonts and sounds and calls start(), which offers a
 * level list or begins level 1. Each level is a LevelX subclass built by a finishLoadLevelN method
 * on the one Scene and PhysicsWorld, and it reports back through IGameHandler callbacks such as
 * showPointGain, updateLevelBar, checkEndLevel and finishLoadLevel. Per-level bests, unlocks, the
 * personal record and the submitted global score are kept in SavesHandler. The mPaused and
 * mHasWindowFocused flags decide when doResume and doPause start and stop the engine and the level
 * threads.
 */
package com.obbevel.ballance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.obbevel.ballance.levels.Level1;
import com.obbevel.ballance.levels.Level2;
import com.obbevel.ballance.levels.Level3;
import com.obbevel.ballance.levels.Level4;
import com.obbevel.ballance.levels.Level5;
import com.obbevel.ballance.levels.Level6;
import com.obbevel.ballance.levels.LevelX;
import com.obbevel.common.ICommonHandler;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.ad.AdHandler;
import com.obbevel.common.menu.CommonMenu;
import com.obbevel.common.score.GlobalPositionServiceOptimal;
import com.obbevel.common.score.ScoreService;
import com.obbevel.common.score.ScoreSubmitThread;
import com.obbevel.common.vibro.VibroManager;

import java.io.IOException;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.EngineOptions.ScreenOrientation;
import org.anddev.andengine.engine.options.WakeLockOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.extension.physics.box2d.PhysicsFactory;
import org.anddev.andengine.extension.physics.box2d.PhysicsWorld;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.view.RenderSurfaceView;
import org.anddev.andengine.sensor.location.ILocationListener;
import org.anddev.andengine.sensor.location.LocationSensorOptions;
import org.anddev.andengine.ui.activity.BaseActivity;
import org.anddev.andengine.util.ActivityUtils;
import org.anddev.andengine.util.ArrayUtils;
import org.anddev.andengine.util.Debug;

/**
 * Acts as the game handler that level objects call, the common handler for the shared menu, ad and
 * score utilities, and the click listener for the level-selection list.
 */
public class Ballance extends BaseActivity implements IGameHandler,
		ICommonHandler, DialogInterface.OnClickListener {

	/**
	 * Key for this game in DataProvider, in the one-time loading of world records and in
	 * ScoreService submissions.
	 */
	static final String GAME_NAME = "ballance";

	/**
	 * Filled lazily by getMetrics; onSetContentView reads the field directly and relies on
	 * onLoadEngine having already called getMetrics during onCreate.
	 */
	private DisplayMetrics displayMetrics = null;

	/**
	 * Ad unit identifier handed to AdHandler in initCommonUtils.
	 */
	static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";

	/**
	 * endLevel moves to the next level only once the level's total, which it increments first, is
	 * greater than this value. SUBLEVELS_COUNT below is used only in the message shown for a
	 * locked level.
	 */
	private static final int PASS_LEVEL_COUNT = 4;
	private static final int SUBLEVELS_COUNT = 4;

	public static final int AD_HEIGHT = 50;

	protected Engine mEngine;

	protected RenderSurfaceView mRenderSurfaceView;

	/**
	 * Stays false until the first doResume loads resources, so doResume can tell a first load from
	 * a plain resume; finishLoadLevel2 to 6 set it as well.
	 */
	private boolean mGameLoaded;

	/**
	 * Set by showLevelDialog and finishLoadLevel. doResume consumes it once, skipping
	 * level.addBalls for that resume; the info dialog clears it before resuming so that balls are
	 * added.
	 */
	boolean starting = false;

	private PowerManager.WakeLock mWakeLock;

	/**
	 * Display size in pixels, set in onLoadEngine, and used for the camera, the full-screen
	 * backgrounds, level construction and the centring of rank messages.
	 */
	private static int CAMERA_WIDTH;
	private static int CAMERA_HEIGHT;

	/**
	 * PhysicsFactory.createFixtureDef takes density, elasticity and friction, so FIXTURE_DEF does
	 * not bounce and FIXTURE_DEF_JUMP keeps 0.9 of its speed on impact; both have density 1 and
	 * friction 0.3.
	 */
	public static final FixtureDef FIXTURE_DEF = PhysicsFactory
			.createFixtureDef(1f, 0f, 0.3f);
	public static final FixtureDef FIXTURE_DEF_JUMP = PhysicsFactory
			.createFixtureDef(1f, 0.9f, 0.3f);

	private Camera camera;

	private PhysicsWorld mPhysicsWorld;

	private Scene mScene;

	/**
	 * Three fonts, each on its own 256x256 texture: yellow mFont for ordinary point popups and
	 * rank messages, green bonusFont for popups with bonus 1, and red mFontRecord for first-place
	 * and personal-record messages.
	 */
	private Texture mFontTexture;
	private Font mFont;

	private Texture mFontTexture2;
	private Font bonusFont;

	private Texture mFontTextureRecord;
	private Font mFontRecord;

	/**
	 * Atlas holding the ball and platform images and the first three backgrounds; mTexture2 holds
	 * backgrounds four to six. onLoadResources shows the layout.
	 */
	private Texture mTexture;

	private Texture mTexture2;

	private TextureRegion mBoxFaceTextureRegion;
	private TextureRegion mBoxFaceTextureRegion2;

	private Sound gameoverSound;

	/**
	 * Sound switch read from default shared preferences in getPrefs and again when the Settings
	 * screen returns (request code 3).
	 */
	private boolean canSound = true;

	/**
	 * Four variants of the correct-ball sound, of which playRandomGoodSound plays one chosen at
	 * random.
	 */
	private Sound[] goodoneSounds = new Sound[4];

	private Sound startSound;

	/**
	 * Reference size of the artwork: each background is 480 pixels high on the atlas. scaleSprite
	 * divides the display size by these values.
	 */
	private static final int PICTURES_WIDTH = 720;
	private static final int PICTURES_HEIGHT = 480;

	private TextureRegion back;
	private TextureRegion back2;
	private TextureRegion back3;
	private TextureRegion back4;
	private TextureRegion back5;
	private TextureRegion back6;

	/**
	 * Current level, null until the first finishLoadLevel. Each finishLoadLevelN replaces it, and
	 * all but level 1 carry the outgoing level's score over.
	 */
	private LevelX level;

	private TextView scoreView;

	/**
	 * Same density, elasticity and friction as FIXTURE_DEF, passed to every level constructor for
	 * its walls.
	 */
	final FixtureDef wallFixtureDef = PhysicsFactory.createFixtureDef(1.0f,
			0.0f, 0.3f);

	/**
	 * Indexed by colour number in the order added in onLoadResources: 0 red, 1 green, 2 blue, 3
	 * yellow. Regular balls use the 32-pixel images and bonus balls the 48-pixel ones.
	 */
	ArrayList<TextureRegion> ballTextures = new ArrayList<TextureRegion>();
	ArrayList<TextureRegion> bonusBallTextures = new ArrayList<TextureRegion>();

	public static final int TEXT_SIZE = 18;
	public static final int POPUP_FONT_SIZE = 12;

	/**
	 * Header text colours: score and level labels use levelColor, and the balls counter turns
	 * ballsZeroColor when no balls are left.
	 */
	public int levelColor = Color.YELLOW;
	public int ballsColor = Color.GREEN;
	public int ballsZeroColor = Color.RED;

	private TextView ballsView;

	private TextView levelView;

	private ProgressBar progressBar;

	/**
	 * Returns DisplayMetrics object of a current device.
	 * 
	 * @return a DisplayMetrics instance.
	 */
	public DisplayMetrics getMetrics() {
		// Measures the default display once and returns the cached object on later calls.
		if (displayMetrics != null) {
			return displayMetrics;
		}
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics;
	}

	/*
	 * AndEngine stuff
	 */
	public Engine onLoadEngine() {
		// The camera covers the display in pixels, so one scene unit is one screen pixel.
		// RatioResolutionPolicy keeps that aspect ratio for the surface.
		CAMERA_WIDTH = getMetrics().widthPixels;
		CAMERA_HEIGHT = getMetrics().heightPixels;
		this.camera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		final EngineOptions engineOptions = new EngineOptions(true,
				ScreenOrientation.LANDSCAPE, new RatioResolutionPolicy(
						CAMERA_WIDTH, CAMERA_HEIGHT), this.camera)
				.setNeedsSound(true);

		// Touch events are delivered on the engine's update thread, the same thread that steps
		// physics and updates the scene.
		engineOptions.getTouchOptions().setRunOnUpdateThread(true);

		return new Engine(engineOptions);
	}

	@Override
	public void showInfoDialog() {

		// Full-screen translucent dialog naming the level number. Showing it takes window focus,
		// so onWindowFocusChanged pauses the engine; a touch anywhere closes it and resumes play.
		final Dialog mMenuDialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mMenuDialog.setContentView(R.layout.level_start);
		mMenuDialog.setCancelable(true);

		mMenuDialog.setCanceledOnTouchOutside(true);
		mMenuDialog.show();

		TextView tv = (TextView) mMenuDialog.findViewById(R.id.text);

		String levelStr = String.format(
				getResources().getString(R.string.level_label),
				level.getLevelNum());

		tv.setText(levelStr);

		RelativeLayout ll = (RelativeLayout) mMenuDialog
				.findViewById(R.id.layout_root);
		// Every touch event is consumed by returning true, but only ACTION_DOWN closes the dialog.
		ll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					// Cleared before resuming so that doResume takes its addBalls branch rather
					// than consuming the flag.
					starting = false;

					mMenuDialog.dismiss();
					// onResume only resumes when mPaused and mHasWindowFocused are both true;
					// otherwise the focus change that follows the dismiss runs doResume.
					onResume();
				}
				return true;
			}
		});

	}

	public static final int DIALOG_HELP = 200;
	public static final int DIALOG_ABOUT = 201;

	public void onLoadResources() {
		// Each font gets its own texture. The texture must be loaded into the texture manager and
		// the font into the font manager before Text entities can draw with it.
		this.mFontTexture = new Texture(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		this.mFontTexture2 = new Texture(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		this.mFontTextureRecord = new Texture(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		this.mFont = new Font(this.mFontTexture,
				Typeface.create(Typeface.DEFAULT, Typeface.BOLD), POPUP_FONT_SIZE,
				true, Color.YELLOW);

		this.bonusFont = new Font(this.mFontTexture2,
				Typeface.create(Typeface.DEFAULT, Typeface.BOLD), POPUP_FONT_SIZE,
				true, Color.GREEN);

		this.mFontRecord = new Font(this.mFontTextureRecord,
				Typeface.create(Typeface.DEFAULT, Typeface.BOLD), POPUP_FONT_SIZE,
				true, Color.RED);

		this.mEngine.getTextureManager().loadTexture(this.mFontTexture);
		this.mEngine.getTextureManager().loadTexture(this.mFontTexture2);
		this.mEngine.getTextureManager().loadTexture(this.mFontTextureRecord);

		this.mEngine.getFontManager().loadFont(this.mFont);
		this.mEngine.getFontManager().loadFont(this.bonusFont);
		this.mEngine.getFontManager().loadFont(this.mFontRecord);

		// Atlas rows in mTexture: 32-pixel balls at y 0, 32, 64 and 96, 48-pixel balls at 128,
		// 176, 224 and 272, platform2 at 320, platform at 340, and 480-pixel backgrounds at 404,
		// 884 and 1364, the last ending at 1844 within the 2048 height. mTexture2 holds its three
		// backgrounds at 0, 480 and 960.
		mTexture = new Texture(1024, 2048,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		mTexture2 = new Texture(1024, 2048,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		// Asset file names below are resolved under the gfx folder of the app's assets.
		TextureRegionFactory.setAssetBasePath("gfx/");

		TextureRegion blueBall = TextureRegionFactory.createFromAsset(mTexture,
				this, "32blue.png", 0, 0);
		TextureRegion yellowBall = TextureRegionFactory.createFromAsset(
				mTexture, this, "32yellow.png", 0, 32);

		TextureRegion redBall = TextureRegionFactory.createFromAsset(mTexture,
				this, "32red.png", 0, 64);

		TextureRegion greenBall = TextureRegionFactory.createFromAsset(mTexture,
				this, "32green.png", 0, 96);

		TextureRegion blueBall2 = TextureRegionFactory.createFromAsset(
				mTexture, this, "48blue.png", 0, 128);
		TextureRegion yellowBall2 = TextureRegionFactory.createFromAsset(
				mTexture, this, "48yellow.png", 0, 176);

		TextureRegion redBall2 = TextureRegionFactory.createFromAsset(mTexture,
				this, "48red.png", 0, 224);

		TextureRegion greenBall2 = TextureRegionFactory.createFromAsset(
				mTexture, this, "48green.png", 0, 272);

		mBoxFaceTextureRegion2 = TextureRegionFactory.createFromAsset(mTexture,
				this, "platform2.png", 0, 320);

		mBoxFaceTextureRegion = TextureRegionFactory.createFromAsset(mTexture,
				this, "platform.png", 0, 340);

		// The insertion order fixes the colour index used by getBallTexture and
		// getBonusBallTexture.
		ballTextures.add(redBall);
		ballTextures.add(greenBall);
		ballTextures.add(blueBall);
		ballTextures.add(yellowBall);

		bonusBallTextures.add(redBall2);
		bonusBallTextures.add(greenBall2);
		bonusBallTextures.add(blueBall2);
		bonusBallTextures.add(yellowBall2);

		back = TextureRegionFactory.createFromAsset(mTexture, this, "back.jpg",
				0, 404);

		back2 = TextureRegionFactory.createFromAsset(mTexture, this, "back2.jpg",
				0, 884);

		back3 = TextureRegionFactory.createFromAsset(mTexture, this, "back3.jpg",
				0, 1364);

		back4 = TextureRegionFactory.createFromAsset(mTexture2, this, "back4.jpg",
				0, 0);

		back5 = TextureRegionFactory.createFromAsset(mTexture2, this, "back5.jpg",
				0, 480);

		back6 = TextureRegionFactory.createFromAsset(mTexture2, this, "back6.jpg",
				0, 960);

		// Both atlases are loaded only after all their regions are placed.
		this.mEngine.getTextureManager().loadTexture(mTexture);
		this.mEngine.getTextureManager().loadTexture(mTexture2);

		// An IOException ends the remaining loads in this try block and is only logged.
		SoundFactory.setAssetBasePath("mfx/");
		try {
			this.gameoverSound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "gameover.ogg");

			createGoodSounds();

			this.startSound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "start.ogg");

		} catch (final IOException e) {
			Debug.e(e);
		}
	}

	/**
	 * Fills goodoneSounds slots 0 to 3 in order. It has its own try block, so a failure here is
	 * logged separately from the other sounds.
	 */
	private void createGoodSounds() {
		try {
			this.goodoneSounds[0] = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "goodone.ogg");
			this.goodoneSounds[1] = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "goodone2.ogg");
			this.goodoneSounds[2] = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "goodone3.ogg");
			this.goodoneSounds[3] = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "goodone4.ogg");

		} catch (final IOException e) {
			Debug.e(e);
		}
	}

	/**
	 * Created when the activity is constructed, so it posts to the main thread's looper. Every
	 * level receives it.
	 */
	protected Handler mHandler = new Handler();

	/**
	 * Wraps the scene's draw and update so that an exception in one frame is printed and logged
	 * instead of leaving the GL or update thread.
	 */
	private Scene initScene() {
		final Scene scene = new Scene() {
			@Override
			protected void onManagedDraw(GL10 pGL, Camera pCamera) {
				try {
					super.onManagedDraw(pGL, pCamera);
				} catch (final Exception e) {
					e.printStackTrace();
					Log.d("TestGame", "Impossible state1");
				}
			}

			@Override
			protected void onManagedUpdate(float pSecondsElapsed) {
				try {
					super.onManagedUpdate(pSecondsElapsed);
				} catch (final Exception e) {
					e.printStackTrace();
					Log.d("TestGame", "Impossible state2");
				}
			}
		};
		return scene;
	}

	/**
	 * Clears every entity from the shared scene, then hands the target level number to the current
	 * level's unloadLevel. finishLoadLevel(int) builds the level for the same number.
	 */
	public void loadNextLevel(int nextLevel) {
		this.mScene.detachChildren();
		level.unloadLevel(nextLevel);

	}

	/**
	 * Builds level 1 on the shared scene and physics world and attaches its boards, buttons and
	 * background. Unlike levels 2 to 6, it neither carries the score over nor sets mGameLoaded,
	 * and it shows the info dialog only when newScene is true.
	 */
	public void finishLoadLevel1(boolean newScene) {
		this.level = new Level1(this, mHandler, this.mEngine, CAMERA_WIDTH,
				CAMERA_HEIGHT, this.wallFixtureDef, this.mPhysicsWorld,
				this.mScene);

		this.level.initLevel();

		updateScreenData();

		this.level.addBoards(this.mBoxFaceTextureRegion,
				this.mBoxFaceTextureRegion);

		// The four RelativeLayouts come from the main layout that onSetContentView places over the
		// GL surface.
		level.initButtons(this, (RelativeLayout) findViewById(R.id.b11),
				(RelativeLayout) findViewById(R.id.b12),
				(RelativeLayout) findViewById(R.id.b21),
				(RelativeLayout) findViewById(R.id.b22));

		mScene.setBackground(new SpriteBackground(new Sprite(0f, 0f,
				CAMERA_WIDTH, CAMERA_HEIGHT, this.back)));

		if (newScene) {
			this.showInfoDialog();
		}
	}

	/**
	 * Sprites whose class name contains "Ball" get the same scale on both axes, taken from the
	 * height, so they stay round; everything else is stretched on each axis. For an 800x480
	 * display a ball scales by 1.0, while another sprite scales by about 1.11 across and 1.0 down.
	 */
	public void scaleSprite(Sprite sprite) {
		if (sprite.getClass().getName().contains("Ball")) {
			sprite.setScale(this.getMetrics().heightPixels / (float) PICTURES_HEIGHT,
					this.getMetrics().heightPixels / (float) PICTURES_HEIGHT);
		} else {
			float scaleX = this.getMetrics().widthPixels / (float) PICTURES_WIDTH;
			float scaleY = this.getMetrics().heightPixels / (float) PICTURES_HEIGHT;

			sprite.setScale(scaleX, scaleY);
		}
	}

	/**
	 * Reads the outgoing level's score before replacing it, builds level 2, and writes the score
	 * back after setup so the score keeps adding up across levels. Levels 3 to 6 below follow the
	 * same steps with their own backgrounds; levels 5 and 6 also use platform2 as the second board
	 * texture.
	 */
	public void finishLoadLevel2() {

		int i = 0;

		if (level != null) {
			i = level.getGameScore();
		}

		level = new Level2(this, mHandler, this.mEngine, CAMERA_WIDTH,
				CAMERA_HEIGHT, this.wallFixtureDef, this.mPhysicsWorld,
				this.mScene);

		level.initLevel();

		level.addBoards(this.mBoxFaceTextureRegion,
				this.mBoxFaceTextureRegion);

		level.initButtons(this, (RelativeLayout) findViewById(R.id.b11),
				(RelativeLayout) findViewById(R.id.b12),
				(RelativeLayout) findViewById(R.id.b21),
				(RelativeLayout) findViewById(R.id.b22));

		this.mScene.setBackground(new SpriteBackground(new Sprite(0f, 0f,
				CAMERA_WIDTH, CAMERA_HEIGHT, this.back2)));

		this.mGameLoaded = true;
		level.setGameScore(i);

		updateScreenData();
		this.showInfoDialog();
	}

	/**
	 * Maps 1 to 5 to their builders, and any other value, including 0 or numbers above 6, builds
	 * level 6. A multi-touch handler is then bound to the new level over the buts view.
	 */
	@Override
	public void finishLoadLevel(int nextLevel) {
		if (nextLevel == 1) {
			this.finishLoadLevel1(true);
		} else if (nextLevel == 2) {
			this.finishLoadLevel2();
		} else if (nextLevel == 3) {
			this.finishLoadLevel3();
		} else if (nextLevel == 4) {
			this.finishLoadLevel4();
		} else if (nextLevel == 5) {
			this.finishLoadLevel5();
		} else {
			this.finishLoadLevel6();
		}

		if (isMultiTouchEnable()) {
			MultiTouchHandler mth = new MultiTouchHandler(level, this);
			mth.initMultiTouch(findViewById(R.id.buts));
		}
	}

	/**
	 * Build.VERSION.SDK is the API level as a string, so only API level 3 reports no multi-touch.
	 */
	public static boolean isMultiTouchEnable() {
		return !String.valueOf(Build.VERSION.SDK).equals("3");
	}

	public void finishLoadLevel3() {

		int i = 0;

		if (level != null) {
			i = level.getGameScore();
		}

		level = new Level3(this, mHandler, this.mEngine, CAMERA_WIDTH,
				CAMERA_HEIGHT, this.wallFixtureDef, this.mPhysicsWorld,
				this.mScene);

		level.initLevel();

		level.addBoards(this.mBoxFaceTextureRegion,
				this.mBoxFaceTextureRegion);

		level.initButtons(this, (RelativeLayout) findViewById(R.id.b11),
				(RelativeLayout) findViewById(R.id.b12),
				(RelativeLayout) findViewById(R.id.b21),
				(RelativeLayout) findViewById(R.id.b22));

		this.mScene.setBackground(new SpriteBackground(new Sprite(0f, 0f,
				CAMERA_WIDTH, CAMERA_HEIGHT, this.back3)));

		this.mGameLoaded = true;
		level.setGameScore(i);

		updateScreenData();
		this.showInfoDialog();
	}

	public void finishLoadLevel4() {

		int i = 0;

		if (level != null) {
			i = level.getGameScore();
		}

		level = new Level4(this, mHandler, this.mEngine, CAMERA_WIDTH,
				CAMERA_HEIGHT, this.wallFixtureDef, this.mPhysicsWorld,
				this.mScene);

		level.initLevel();

		level.addBoards(this.mBoxFaceTextureRegion,
				this.mBoxFaceTextureRegion);

		level.initButtons(this, (RelativeLayout) findViewById(R.id.b11),
				(RelativeLayout) findViewById(R.id.b12),
				(RelativeLayout) findViewById(R.id.b21),
				(RelativeLayout) findViewById(R.id.b22));

		this.mScene.setBackground(new SpriteBackground(new Sprite(0f, 0f,
				CAMERA_WIDTH, CAMERA_HEIGHT, this.back4)));

		this.mGameLoaded = true;
		level.setGameScore(i);

		updateScreenData();
		this.showInfoDialog();
	}

	public void finishLoadLevel5() {

		int i = 0;

		if (level != null) {
			i = level.getGameScore();
		}

		level = new Level5(this, mHandler, this.mEngine, CAMERA_WIDTH,
				CAMERA_HEIGHT, this.wallFixtureDef, this.mPhysicsWorld,
				this.mScene);

		// Here updateScreenData runs before the boards are added and again after the score is
		// restored.
		level.initLevel();

		updateScreenData();

		level.addBoards(this.mBoxFaceTextureRegion,
				this.mBoxFaceTextureRegion2);

		level.initButtons(this, (RelativeLayout) findViewById(R.id.b11),
				(RelativeLayout) findViewById(R.id.b12),
				(RelativeLayout) findViewById(R.id.b21),
				(RelativeLayout) findViewById(R.id.b22));

		this.mScene.setBackground(new SpriteBackground(new Sprite(0f, 0f,
				CAMERA_WIDTH, CAMERA_HEIGHT, this.back5)));

		this.mGameLoaded = true;
		level.setGameScore(i);

		updateScreenData();
		this.showInfoDialog();
	}

	public void finishLoadLevel6() {

		int i = 0;

		if (level != null) {
			i = level.getGameScore();
		}

		level = new Level6(this, mHandler, this.mEngine, CAMERA_WIDTH,
				CAMERA_HEIGHT, this.wallFixtureDef, this.mPhysicsWorld,
				this.mScene);

		level.initLevel();

		level.addBoards(this.mBoxFaceTextureRegion,
				this.mBoxFaceTextureRegion2);

		level.initButtons(this, (RelativeLayout) findViewById(R.id.b11),
				(RelativeLayout) findViewById(R.id.b12),
				(RelativeLayout) findViewById(R.id.b21),
				(RelativeLayout) findViewById(R.id.b22));

		this.mScene.setBackground(new SpriteBackground(new Sprite(0f, 0f,
				CAMERA_WIDTH, CAMERA_HEIGHT, this.back6)));

		this.mGameLoaded = true;
		level.setGameScore(i);

		updateScreenData();
		this.showInfoDialog();
	}

	/**
	 * Builds the header row once, when startLevel first creates the scene: score text, progress
	 * bar, level label and balls counter. Since the level may still be null then, the labels fall
	 * back to score 0, "1-1" and an empty ball count.
	 */
	private void initHeader() {
		TableLayout table = new TableLayout(this);

		table.setStretchAllColumns(true);

		TableRow r = new TableRow(this);
		r.setGravity(Gravity.CENTER_VERTICAL);

		scoreView = new TextView(this);
		scoreView.setGravity(Gravity.CENTER_HORIZONTAL);
		scoreView.setTextSize(TEXT_SIZE);
		scoreView.setTextColor(this.levelColor);

		String scoreStr = String.format(getResources().getString(
				R.string.score),
				(level == null ? 0 : level.getGameScore()));

		scoreView.setText(scoreStr);

		r.addView(scoreView);

		progressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleHorizontal);

		// Eight radii, an x and y pair for each of the four corners, each 5 pixels.
		float[] roundedCorners = new float[] { 5, 5, 5, 5, 5, 5, 5, 5 };
		ShapeDrawable pgDrawable = new ShapeDrawable(new RoundRectShape(
				roundedCorners, null, null));

		String MyColor = "yellow";
		pgDrawable.getPadding(new Rect(0, 35, 0, 25));

		ShapeDrawable backDrawable = new ShapeDrawable(new RoundRectShape(
				roundedCorners, null, null));
		backDrawable.getPaint().setColor(Color.GRAY);
		backDrawable.getPadding(new Rect(0, 35, 0, 25));

		pgDrawable.getPaint().setColor(Color.parseColor(MyColor));
		@SuppressWarnings("deprecation")
		ClipDrawable progress = new ClipDrawable(pgDrawable,
				Gravity.LEFT, ClipDrawable.HORIZONTAL);

		// The android background and progress ids tell ProgressBar which layer is the track and
		// which layer to clip. The ClipDrawable reveals the yellow shape from the left in
		// proportion to the progress.
		LayerDrawable layerlist = new LayerDrawable(new Drawable[] {
				backDrawable, progress });

		layerlist.setId(0, android.R.id.background);
		layerlist.setId(1, android.R.id.progress);

		layerlist.setBounds(0, 30, 0, 20);
		progressBar.setProgressDrawable(layerlist);

		progressBar.setProgressDrawable(layerlist);
		progressBar.setProgress(0);

		TableLayout.LayoutParams lp = new TableLayout.LayoutParams();
		lp.weight = 1f;

		// Adds the bar to the row at a fixed 80 by 8 pixels.
		r.addView(progressBar, 80, 8);

		levelView = new TextView(this);
		levelView.setGravity(Gravity.CENTER_HORIZONTAL);
		levelView.setTextSize(TEXT_SIZE);
		levelView.setTextColor(this.levelColor);

		String levelStr = String.format(getResources()
				.getString(R.string.level),
				(level == null ? "1-1" : level.getLevelLabel()));
		levelView.setText(levelStr);

		r.addView(levelView);

		ballsView = new TextView(this);
		ballsView.setGravity(Gravity.CENTER_HORIZONTAL);
		ballsView.setTextSize(TEXT_SIZE);
		ballsView.setTextColor(this.ballsColor);

		String ballsStr = String.format(getResources()
				.getString(R.string.balls), (level == null ? ""
				: level.getBallsLeft()));
		ballsView.setText(ballsStr);

		r.addView(ballsView);

		table.addView(r);

		RelativeLayout header = (RelativeLayout) findViewById(R.id.header);

		header.addView(table);
	}

	/**
	 * Needs a non-null level; refreshes only the score text.
	 */
	private void updateScore() {
		String scoreStr = String.format(getResources()
				.getString(R.string.score), level.getGameScore());
		scoreView.setText(scoreStr);
	}

	/**
	 * Puts the progress bar back to 0 and shows the current level label.
	 */
	private void updateLevel() {
		progressBar.setProgress(0);

		String levelStr = String.format(getResources()
				.getString(R.string.level),
				(level == null ? "1-1" : level.getLevelLabel()));
		levelView.setText(levelStr);
	}

	@Override
	public void updateBallsLeft() {
		String ballsStr = String.format(getResources()
				.getString(R.string.balls), level.getBallsLeft());

		if (level.getBallsLeft() == 0) {
			ballsView.setTextColor(this.ballsZeroColor);
		} else {
			ballsView.setTextColor(this.ballsColor);
		}

		ballsView.setText(ballsStr);

	}

	@Override
	public void updateLevelBar() {
		updateScore();

		int newValue = level.getBallsCollected();

		if (newValue >= 100) {
			newValue = 100;
			progressBar.setProgress(newValue);
		}

		progressBar.setProgress(newValue);

	}

	@Override
	public void checkEndLevel() {
		if (level.getBallsCollected() >= 100) {
			this.endLevel();
		} else {
			this.finishGame();
		}
	}

	/**
	 * Counts the completed round, plays the start sound and saves the per-level best. Saves
	 * indices are zero-based: level 3 writes its best to slot 2 and, once its total is greater
	 * than PASS_LEVEL_COUNT, sets slot 3 to 0 if that slot is negative. Levels 1 to 5 then go to
	 * the next level; level 6, or a level whose total has not yet passed the limit, resets and
	 * plays again.
	 */
	public void endLevel() {
		level.increaseTotalLevel();

		if (canSound) {
			startSound.play();
		}

		if (saves.getLevelScore(level.getLevelNum() - 1) < level.getGameScore()) {
			saves.setLevelScore(level.getLevelNum() - 1, level.getGameScore());
		}

		if (saves.getLevelScore(level.getLevelNum()) < 0
				&& level.getLevelTotal() > PASS_LEVEL_COUNT) {
			saves.setLevelScore(level.getLevelNum(), 0);
		}

		if ((level instanceof Level1) || (level instanceof Level2)
				|| (level instanceof Level3) || (level instanceof Level4)
				|| (level instanceof Level5)) {

			if (level.getLevelTotal() > PASS_LEVEL_COUNT) {
				loadNextLevel(level.getLevelNum() + 1);
			} else {
				finishLevelReset();
			}
		} else {
			finishLevelReset();
		}
	}

	/**
	 * Resets the current level's data with false and refreshes the header, reloading the ad.
	 */
	public void finishLevelReset() {
		level.resetLevelData(false);
		updateScreenData(true);
	}

	public void updateScreenData() {
		updateScreenData(false);
	}

	/**
	 * Refreshes the bar and score, the balls counter and the level label, and reloads the ad only
	 * when asked.
	 */
	public void updateScreenData(boolean updateAd) {
		updateLevelBar();
		updateBallsLeft();
		updateLevel();
		if (updateAd) {
			adHandler.reloadAd();
		}

	}

	@Override
	public void start() {

		GlobalPositionServiceOptimal.loadRecordsOnce(GAME_NAME);

		if (saves.isLevelOpened(1)) {
			this.showLevelDialog();
		} else {
			startLevel(1);
		}

	}

	/**
	 * Lists every level with its saved score or a locked label. The first entry counts as opened,
	 * and lastOpened ends as the 1-based number of the last opened entry. For example, opened
	 * entries 0, 1 and 2 give lastOpened 3, and the list scrolls to index 2. The dialog cannot be
	 * cancelled, so a choice goes to onClick.
	 */
	private void showLevelDialog() {
		starting = true;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.select_level);

		CharSequence[] levelNames = new CharSequence[LevelsHandler.getInstance()
				.getLevelsCount()];

		int lastOpened = 1;

		for (int i = 0; i < LevelsHandler.getInstance().getLevelsCount(); i++) {

			boolean opened;

			if (i == 0) {
				opened = true;
			} else {
				opened = saves.isLevelOpened(i);
			}

			if (opened) {
				lastOpened = i + 1;
			}

			String levelScoreStr = "" + saves.getLevelScore(i);

			String s = (opened ? String.format(getResources().getString(
					R.string.score2), levelScoreStr) : getResources().getString(
					R.string.locked));
			levelNames[i] = String
					.format(getResources().getString(R.string.level2), i + 1, s);
		}

		builder.setItems(levelNames, this);

		AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.show();
		alert.getListView().setSelection(lastOpened - 1);
	}

	@Override
	public void onClick(DialogInterface dialog, final int which) {

		if ((which != 0) && (!saves.isLevelOpened(which))) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String message = String.format(getResources().getString(
					R.string.complete_level), which, SUBLEVELS_COUNT);

			builder.setTitle(R.string.game_level_locked);
			builder.setMessage(message)
					.setCancelable(false)
					.setPositiveButton(R.string.dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									start();
								}
							});

			AlertDialog alert = builder.create();
			alert.show();

		} else {
			startLevel(which + 1);
		}
	}

	/**
	 * The first call builds the scene and a physics world whose gravity points down the screen's y
	 * axis, registers the world so it steps with the scene, hands the scene to the engine and
	 * builds the header. After resetting any existing score, there are three paths: with no level
	 * yet, it builds the level directly; for a different level class, it unloads the current level
	 * and loads the target; for the same level, it restarts through finishLoadLevel().
	 */
	private void startLevel(int levelNum) {
		if (mScene == null) {

			this.mScene = initScene();
			this.mPhysicsWorld = new PhysicsWorld(new Vector2(0,
					SensorManager.GRAVITY_EARTH), false);
			this.mScene.registerUpdateHandler(this.mPhysicsWorld);
			this.mEngine.onLoadComplete(this.mScene);

			this.initHeader();
		}

		if (level != null) {
			level.setGameScore(0);
		}

		if (level == null) {
			this.finishLoadLevel(levelNum);
		} else if (((levelNum == 1) && !(level instanceof Level1))
				|| ((levelNum == 2) && !(level instanceof Level2))
				|| ((levelNum == 3) && !(level instanceof Level3))
				|| ((levelNum == 4) && !(level instanceof Level4))
				|| ((levelNum == 5) && !(level instanceof Level5))
				|| ((levelNum == 6) && !(level instanceof Level6))) {

			this.loadNextLevel(levelNum);
			this.mGameLoaded = true;
		} else {

			this.finishLoadLevel();
		}

	}

	/**
	 * Restarts the current level in place: resets its data with true, refreshes the header, marks
	 * a fresh start, and clears the rank-message tracking so checkWorldPlace can announce ranks
	 * again.
	 */
	public void finishLoadLevel() {
		if (canSound) {
			startSound.play();
		}

		level.resetLevelData(true);

		this.updateLevel();
		this.updateLevelBar();
		this.updateBallsLeft();

		this.starting = true;
		this.lastWorldPlace = 0;
		this.shownBest = false;
		this.shownBestPersonal = false;

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (level != null) {
			level.stopTreads();
		}

	}

	private SavesHandler saves;

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		this.mPaused = true;

		saves = new SavesHandler(this);

		initCommonUtils();

		ActivityUtils.requestFullscreen(this);
		getPrefs();

		this.mEngine = this.onLoadEngine();
		this.applyEngineOptions(this.mEngine.getEngineOptions());
		this.onSetContentView();
	}

	/**
	 * Prepares the shared data provider, the vibration manager and the ad handler before any views
	 * are built.
	 */
	private void initCommonUtils() {
		DataProvider.initInstance(this, GAME_NAME);
		VibroManager.getInstance().init(this);
		adHandler = new AdHandler(this, MY_AD_UNIT_ID);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (this.mPaused && this.mHasWindowFocused) {
			this.doResume(false);
		}

	}

	/**
	 * Together with mPaused, tracks whether the window has focus, so a dialog taking focus pauses
	 * the game and its dismissal resumes it.
	 */
	protected boolean mHasWindowFocused;
	private boolean mPaused;

	@Override
	public void onWindowFocusChanged(final boolean pHasWindowFocus) {
		super.onWindowFocusChanged(pHasWindowFocus);

		if (pHasWindowFocus) {
			if (this.mPaused) {
				this.doResume(false);
			}
			this.mHasWindowFocused = true;
		} else {
			if (!this.mPaused) {
				this.doPause();
			}
			this.mHasWindowFocused = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!this.mPaused) {
			this.doPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (level != null) {
			level.stopTreads();
		}

		this.mEngine.interruptUpdateThread();
		adHandler.stopThread();
		this.onUnloadResources();
	}

	public void onUnloadResources() {

	}

	/**
	 * On the first call it loads resources and calls start(), but it neither starts the engine nor
	 * clears mPaused; a later onResume or focus gain takes the other branch. That branch takes the
	 * wake lock, resumes and starts the engine and the GL surface, then adds the level's balls on
	 * the update thread unless the starting flag is consumed instead.
	 */
	private void doResume(boolean newLevel) {
		boolean loading = !mGameLoaded;

		if (!mGameLoaded) {
			this.onLoadResources();
			this.mGameLoaded = true;
			this.start();
		} else {
			this.mPaused = false;

			if (!newLevel) {
				this.acquireWakeLock(this.mEngine.getEngineOptions()
						.getWakeLockOptions());
			}
			this.mEngine.onResume();
			this.mRenderSurfaceView.onResume();
			this.mEngine.start();

			if (!starting) {

				if ((level != null) && (!loading)) {
					this.mEngine.runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							level.addBalls();
						}
					});
				}
			} else {
				starting = false;
			}
		}

	}

	/**
	 * Marks the game paused first so that repeated focus or lifecycle callbacks do not pause
	 * again, then releases the wake lock, pauses and stops the engine and the surface, and stops
	 * the level threads.
	 */
	private void doPause() {
		this.mPaused = true;
		this.releaseWakeLock();
		this.mEngine.onPause();
		this.mEngine.stop();
		this.mRenderSurfaceView.onPause();

		if (level != null) {
			level.stopTreads();
		}
	}

	/**
	 * The GL surface fills the window, and the main layout holding the header, control buttons and
	 * ad area is added over it. The ad is filled only when the display is at least 320 pixels
	 * high.
	 */
	protected void onSetContentView() {
		this.mRenderSurfaceView = new RenderSurfaceView(this);
		this.mRenderSurfaceView.setEGLConfigChooser(false);
		this.mRenderSurfaceView.setRenderer(this.mEngine);

		this.setContentView(this.mRenderSurfaceView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));

		LayoutInflater inflater = getLayoutInflater();

		getWindow()
				.addContentView(inflater.inflate(R.layout.main, null),
						new ViewGroup.LayoutParams(
								android.view.ViewGroup.LayoutParams.FILL_PARENT,
								android.view.ViewGroup.LayoutParams.FILL_PARENT));

		if (displayMetrics.heightPixels >= 320) {
			RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.adLayout);
			adHandler.fillAdLayout(adLayout);
		}

	}

	/**
	 * SCREEN_ON keeps the screen on through the window. Any other option takes a PowerManager wake
	 * lock with ON_AFTER_RELEASE; a SecurityException from a missing permission is logged and play
	 * continues.
	 */
	private void acquireWakeLock(final WakeLockOptions pWakeLockOptions) {
		if (pWakeLockOptions == WakeLockOptions.SCREEN_ON) {
			ActivityUtils.keepScreenOn(this);
		} else {
			final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			this.mWakeLock = pm.newWakeLock(pWakeLockOptions.getFlag()
					| PowerManager.ON_AFTER_RELEASE, "AndEngine");

			try {
				this.mWakeLock.acquire();
			} catch (final SecurityException e) {
				Debug.e(
						"You have to add\n\t<uses-permission android:name=\"android.permission.WAKE_LOCK\"/>\nto your AndroidManifest.xml !",
						e);
			}
		}
	}

	/**
	 * Releases only a lock that exists and is still held, so it can be called on every pause.
	 */
	private void releaseWakeLock() {
		if (this.mWakeLock != null && this.mWakeLock.isHeld()) {
			this.mWakeLock.release();
		}
	}

	/**
	 * Applies the options built in onLoadEngine: full screen, volume keys controlling the music
	 * stream since sound is needed, and the landscape orientation lock.
	 */
	private void applyEngineOptions(final EngineOptions pEngineOptions) {
		if (pEngineOptions.isFullscreen()) {
			ActivityUtils.requestFullscreen(this);
		}

		if (pEngineOptions.needsMusic() || pEngineOptions.needsSound()) {
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}

		switch (pEngineOptions.getScreenOrientation()) {
		case LANDSCAPE:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case PORTRAIT:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		}
	}

	protected void enableVibrator() {
		this.mEngine.enableVibrator(this);
	}

	protected void enableLocationSensor(
			final ILocationListener pLocationListener,
			final LocationSensorOptions pLocationSensorOptions) {
		this.mEngine.enableLocationSensor(this, pLocationListener, pLocationSensorOptions);
	}

	protected void disableLocationSensor() {
		this.mEngine.disableLocationSensor(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		CommonMenu.buildGameMenu(menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;

		// item ids of the menu built by CommonMenu
		switch (item.getItemId()) {
		case CommonMenu.MENU_NEW_GAME:
			this.start();
			break;

		case CommonMenu.MENU_HIGHSCORES:
			this.showHighScoreDialog();
			break;

		case CommonMenu.MENU_GLOBAL_SCORES:
			this.showRecords("classic", false);
			break;

		case CommonMenu.MENU_SETTINGS:
			startActivityForResult(new Intent(getBaseContext(), Settings.class), 3);
			break;

		case CommonMenu.MENU_HELP:
			showDialog(DIALOG_HELP);
			break;

		case CommonMenu.MENU_ABOUT:
			showDialog(DIALOG_ABOUT);
			break;

		case CommonMenu.MENU_MORE_GAMES:
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://games.example/?tag=android"));
			startActivity(browserIntent);
			break;

		case CommonMenu.MENU_QUIT:
			this.finish();
			break;

		default:
			result = false;
		}

		return result;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_HELP:
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.help);
			dialog.setTitle(R.string.help);
			dialog.setCanceledOnTouchOutside(true);

			break;
		case DIALOG_ABOUT:
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.about);
			dialog.setTitle(R.string.about);
			dialog.setCanceledOnTouchOutside(true);
			break;
		}
		return dialog;

	}

	/**
	 * Shows the saved best score and its world rank. A rank above 100 uses the top-N text (250
	 * shows the top text with 250), 1 to 100 prints the number, and 0 or less shows not available.
	 * The submit button appears only while the stored global score is -1.
	 */
	private void showHighScoreDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.highscores);

		String bestResultStr = String
				.format(getResources().getString(R.string.best_result),
						saves.getSavedScore());

		int pos = GlobalPositionServiceOptimal
				.getWorldPosition(saves.getSavedScore());

		String worldPos = getResources().getString(R.string.worlds_rank) + " "
				+ (pos > 0 ? (pos > 100 ? String.format(getResources()
						.getString(R.string.worlds_top), pos) : pos)
						: getResources().getString(R.string.world_na));

		builder.setMessage(bestResultStr + "\n" + worldPos)
				.setCancelable(false)
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});

		if (saves.getGlobalSavedScore() == -1) {
			builder.setNeutralButton(R.string.submit_high_score,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							submitToGlobal(saves.getSavedScore());
						}
					});
		}

		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Game over. It plays the game-over sound, raises the overall record and the per-level best
	 * (slot levelNum - 1) if beaten, then shows one of two dialogs. savedHighScore is read before
	 * the update, so the try-again dialog shows the previous best next to the current score.
	 */
	public void finishGame() {

		if (canSound) {
			gameoverSound.play();
		}

		int savedHighScore;

		int mes = R.string.game_over_balls;

		boolean newRecord = false;

		savedHighScore = saves.getSavedScore();
		if (level.getGameScore() > savedHighScore) {

			saves.setSavedScore(level.getGameScore());

			newRecord = true;
		}

		if (saves.getLevelScore(level.getLevelNum() - 1) < level.getGameScore()) {
			saves.setLevelScore(level.getLevelNum() - 1, level.getGameScore());
		}

		// A new record offers to submit it or to start a new game. Choosing a new game sets the
		// stored global score to -1, which later brings back the submit button in the high-score
		// dialog.
		if (newRecord) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(mes);

			String newHighScore = String.format(
					getResources().getString(R.string.new_highscore),
					level.getGameScore());

			int pos = GlobalPositionServiceOptimal
					.getWorldPosition(saves.getSavedScore());

			String worldPos = getResources().getString(R.string.worlds_rank)
					+ " "
					+ (pos > 0 ? (pos > 100 ? String.format(getResources()
							.getString(R.string.worlds_top), pos) : pos)
							: getResources().getString(R.string.world_na));

			builder.setMessage(newHighScore + "\n" + worldPos)
					.setCancelable(false)
					.setPositiveButton(R.string.submit_high_score,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									submitToGlobal(level.getGameScore());
								}
							})
					.setNegativeButton(R.string.new_game,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									saves.setGlobalSavedScore(-1);
									dialog.cancel();
									start();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(mes);
				String yourScores = String.format(
						getResources().getString(R.string.your_scores),
						level.getGameScore(), savedHighScore);
				builder.setMessage(yourScores)
						.setCancelable(false)
						.setNegativeButton(R.string.dialog_try_again,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
										start();
									}
								});
				AlertDialog alert = builder.create();

				alert.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks for a player name, filled with the last name used. OK stores the name and submits the
	 * score; Cancel sets the stored global score to -1 and returns to start().
	 */
	protected void submitToGlobal(final int score) {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.score_submit, null);
		EditText input = (EditText) textEntryView.findViewById(R.id.username_edit);

		input.setText(saves.getSavedNameForScore());

		AlertDialog alert = new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon)
				.setTitle(R.string.dialog_record_name_title)
				.setView(textEntryView)
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

								/* User clicked OK so do some stuff */
								EditText input = (EditText) textEntryView
										.findViewById(R.id.username_edit);

								dialog.dismiss();
								saves.setSavedNameForScore(input.getText().toString());

								submitRecord(input.getText().toString(), score);

							}
						})
				.setNegativeButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

								/* User clicked cancel so do some stuff */
								saves.setGlobalSavedScore(-1);
								dialog.dismiss();

								start();
							}
						}).create();
		alert.show();

	}

	/**
	 * Shows a progress dialog that cannot be cancelled while ScoreSubmitThread sends the score,
	 * level label and device id. The Handler is created on the main thread, so the reply runs
	 * there. arg1 equal to 1 means success: the score is stored as submitted and the scores screen
	 * opens with request code 2, whose result calls start(). Any other reply sets -1 and shows an
	 * error whose close button restarts.
	 */
	protected void submitRecord(String name, final int score) {
		final ProgressDialog progress = ProgressDialog.show(this, "", getResources()
				.getString(R.string.wait_for_service_reply), true);
		ScoreService service = new ScoreService(GAME_NAME, "classic",
				saves.getDeviceId(), name, score,
				level != null ? level.getLevelLabel() : "null");

		ScoreSubmitThread thread = new ScoreSubmitThread(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progress.dismiss();
				if (msg.arg1 == 1) {
					saves.setGlobalSavedScore(score);
					showRecords("classic", true);
				} else {
					saves.setGlobalSavedScore(-1);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							Ballance.this);
					builder.setTitle(R.string.submit_score_error);

					builder.setMessage(R.string.conn_to_globalscores_failed)
							.setCancelable(false)
							.setPositiveButton(R.string.dialog_close,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											start();
										}
									});
					AlertDialog dialog = builder.create();
					dialog.show();
				}

			}
		}, service);

		thread.start();
	}

	@Override
	public void showRecords(String gameType, boolean forResult) {
		saves.setScoreTab(gameType);
		if (forResult) {
			startActivityForResult(new Intent(getBaseContext(), ScoresTab.class), 2);
		} else {
			startActivity(new Intent(getBaseContext(), ScoresTab.class));
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			case 0:
				finish();
				break;
			default:
				getPrefs();
				start();
				break;
			}
			break;
		case 2:
			getPrefs();
			start();
			break;
		case 3:
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			canSound = settings.getBoolean("obbevel.game.canSound", true);
			break;

		}
	}

	/**
	 * Reads the sound switch, which defaults to on when the preference is missing.
	 */
	private void getPrefs() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		canSound = settings.getBoolean("obbevel.game.canSound", true);

	}

	@Override
	public void playSound(int type) {
		if (canSound && (type == LevelX.CORRECT_BALL)) {
			playRandomGoodSound();
		}
	}

	private void playRandomGoodSound() {
		ArrayUtils.random(goodoneSounds).play();

	}

	@Override
	public void showPointGain(final int x, int y, int count, final int bonus) {
		checkWorldPlace();

		String s = "+" + count;

		Font font = (bonus == 1 ? this.bonusFont : mFont);

		final Text text = new Text(x, y, font, s);

		text.registerEntityModifier(new ParallelEntityModifier(
				new MoveYModifier(2, y, y - 20), new ScaleModifier(2f, 1f, 1.9f)) {
			@Override
			protected void onModifierFinished(final IEntity pItem) {
				Ballance.this.mEngine.runOnUpdateThread(new Runnable() {

					@Override
					public void run() {
						Ballance.this.mScene.detachChild(pItem);
					}

				});
			}
		});
		this.mScene.attachChild(text);

		playSound(LevelX.CORRECT_BALL);
		if (bonus > 1) {
			playSound(LevelX.CORRECT_BALL);
		}
		this.updateLevelBar();

	}

	/**
	 * Rank-message state for the current run, cleared by finishLoadLevel() on a restart.
	 */
	int lastWorldPlace = 0;
	boolean shownBest = false;
	boolean shownBestPersonal = false;

	/**
	 * Announces a change of world rank while first place has not been shown, or the first time the
	 * score passes the saved personal best. The text is chosen in order: first in the world, new
	 * personal record, then a top-N text for ranks above 100 or the plain number. First place and
	 * the personal record each switch to the red font once. The text is centred across and placed
	 * a fifth of the way down: an 800x480 display and a 200-pixel string give x 300 and y 96.
	 */
	private void checkWorldPlace() {
		int worldPosition = GlobalPositionServiceOptimal
				.getWorldPosition(level.getGameScore());

		if (((worldPosition > 0) && (lastWorldPlace != worldPosition) && (!shownBest))
				|| ((saves.getSavedScore() < level.getGameScore()) && (!shownBestPersonal))) {

			lastWorldPlace = worldPosition;

			String string;
			if (worldPosition == 1) {
				string = getResources().getString(R.string.best_in_the_world);
			} else if ((saves.getSavedScore() < level.getGameScore())
					&& (!shownBestPersonal)) {
				string = getResources().getString(R.string.your_new_record);
			} else {
				if (worldPosition > 100) {
					string = String.format(getResources().getString(
							R.string.worlds_top), worldPosition);
				} else {

					string = String.format(getResources().getString(
							R.string.worlds_no), worldPosition);
				}
			}

			Font f = mFont;
			if ((worldPosition == 1) && (!shownBest)) {
				shownBest = true;
				f = mFontRecord;
			}

			if ((saves.getSavedScore() < level.getGameScore()) && (!shownBestPersonal)) {
				shownBestPersonal = true;
				f = mFontRecord;
			}

			int x = CAMERA_WIDTH / 2 - f.getStringWidth(string) / 2;

			int y = CAMERA_HEIGHT / 5;

			final Text text = new Text(x, y, f, string);

			text.registerEntityModifier(new ParallelEntityModifier(new MoveYModifier(
					3, y, y - 3), new ScaleModifier(4f, 1f, 1.05f)) {
				@Override
				protected void onModifierFinished(final IEntity pItem) {
					Ballance.this.mEngine.runOnUpdateThread(new Runnable() {

						@Override
						public void run() {
							Ballance.this.mScene.detachChild(pItem);
						}

					});
				}
			});
			this.mScene.attachChild(text);

		}
	}

	/**
	 * Throws IndexOutOfBoundsException for colours outside 0 to 3, the indices filled in
	 * onLoadResources.
	 */
	public TextureRegion getBallTexture(int color) {
		return ballTextures.get(color);
	}

	public TextureRegion getBonusBallTexture(int color) {
		return bonusBallTextures.get(color);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private AdHandler adHandler;

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.quit)
					.setMessage(R.string.really_quit)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}

							}).setNegativeButton(R.string.no, null).show();

			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	}
}
