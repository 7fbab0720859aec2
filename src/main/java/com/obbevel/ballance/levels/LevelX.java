/*
 * Runs one game level in which two tilting boards, turned by on-screen buttons, catch falling
 * balls in an AndEngine Box2D world. The constructor stores the engine, physics world, scene and
 * UI handler that every subclass shares, and subclasses supply level setup, boards, balls and
 * turning. Teardown first edits the physics world through runOnUpdateThread, then posts the
 * follow-up UI work back through the Android Handler to the game handler. The rotation modifiers
 * copy each board sprite's animated angle into its Box2D body.
 */
package com.obbevel.ballance.levels;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.obbevel.ballance.Ballance;
import com.obbevel.ballance.IGameHandler;
import com.obbevel.ballance.LevelsHandler;
import com.obbevel.ballance.objects.Ball;
import com.obbevel.common.vibro.VibroManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.RotationByModifier;
import org.anddev.andengine.entity.modifier.RotationModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.extension.physics.box2d.PhysicsConnector;
import org.anddev.andengine.extension.physics.box2d.PhysicsWorld;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * Abstract class related to each particular level.<br>
 * Each level consists of 2 planks and arrays of balls for level regulary
 */
public abstract class LevelX {


	public static int CORRECT_BALL = 1;
	public static int INCORRECT_BALL = 2;


	public static float _180 = 2.8f;
	public static float _150 = 3.0f;
	public static float _140 = 2.8f;
	public static float _100 = 5.0f;
	public static float _45 = 10.0f;

	public final static int DOSKA_POSITION_1 = 1;
	public final static int DOSKA_POSITION_2 = 2;
	public final static int DOSKA_POSITION_3 = 3;


	/**
	 * Direction flags passed from the touch buttons to updateLeft, updateRight and stopTurn, and
	 * into the rotation modifiers; ROTATION_LEFT gives a negative angle and any other value a
	 * positive one.
	 */
	protected static final int ROTATION_RIGHT = 0x01;
	protected static final int ROTATION_LEFT = 0x02;


	/**
	 * getBallsLeft subtracts this from getBallsCountForLevel; it starts at 0 and nothing in this
	 * class changes it.
	 */
	protected int mFaceCount = 0;

	// total level # for current game
	protected int totalLevel = 1;
	protected int score = 0;
	protected int ballsCollected = 0;
	
	protected float screenWidth;
	protected float screenHeight;
	protected Engine engine;
	protected PhysicsWorld world;


	// base scene
	protected Scene scene;

	// main handler
	protected IGameHandler handler;

	protected FixtureDef wallFixtureDef;

	protected int adHeightRelative;
	int BOTTOM_HEIGHT;
	
	protected Handler mHandler;

	/**
	 * unloadLevel unregisters this from the scene before any bodies are destroyed.
	 */
	protected IUpdateHandler collisionHandler;

	/**
	 * Pending callback that stopTreads removes from mHandler's queue; null means there is nothing
	 * to cancel.
	 */
	Runnable hint;
	
	/**
	 * Emptied by removeAllBalls once every connected body has been destroyed.
	 */
	Vector<Ball> skipCheck = new Vector<Ball>();

	/**
	 * Level preparations
	 * @param handler
	 * @param mHandler
	 * @param engine
	 * @param screenWidth
	 * @param screenHeight
	 * @param wallFixtureDef
	 * @param world
	 * @param scene
	 */
	public LevelX(IGameHandler handler,
			Handler mHandler,Engine engine,
			float screenWidth, float screenHeight,
			FixtureDef wallFixtureDef,
			PhysicsWorld world,
			Scene scene
	) {

		// Arguments are stored as given; the constructor creates no bodies or sprites itself.
		this.handler = handler;
		this.mHandler = mHandler;
		this.engine = engine;
		this.world = world;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.scene = scene;
		this.wallFixtureDef = wallFixtureDef;
		
		// Both heights are truncated to int: a 480 px screen gives adHeightRelative 85 and
		// BOTTOM_HEIGHT 171.
		adHeightRelative = (int)(screenHeight / 5.6);
		
		BOTTOM_HEIGHT = (int)(screenHeight / 2.8);
	}
	
	/**
	 * perform any needed data preparations
	 * @param backToMenu
	 */
	public abstract void resetLevelData(boolean backToMenu);

	/**
	 * Initialize all level staff
	 */
	public abstract void initLevel();

	public abstract void addBoards(TextureRegion left, TextureRegion right);

	public abstract void addBalls();

	/**
	 * Collision checks and the pending hint are stopped first so neither runs against bodies being
	 * removed; bodies are then destroyed on the update thread, and only after that is
	 * finishLoadLevel(nextLevel) posted.
	 */
	public void unloadLevel(final int nextLevel) {
		
		scene.unregisterUpdateHandler(collisionHandler);
		
		stopTreads();

		//We can't modify the physics world while it's stepping.
		engine.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				// Every body is destroyed and the connector manager emptied, so no sprite stays
				// linked to a destroyed body.
				Iterator<Body> bodies = world.getBodies();

				while(bodies.hasNext()) {
					world.destroyBody(bodies.next());
					world.getPhysicsConnectorManager().clear();
				}

				// Posted to mHandler so finishLoadLevel runs on that handler's thread, after the
				// world is empty.
				mHandler.post(new Runnable() {
					public void run() {
						handler.finishLoadLevel(nextLevel);
					}
				});
			}
		});
	}


	public abstract int getBallsCollected();

	public abstract void initButtons(Context context, RelativeLayout leftTop,
			RelativeLayout rightTop, RelativeLayout leftDown,
			RelativeLayout rightDown);

	/**
	 * Asks the game handler to refresh the balls left label
	 */
	protected void updateBallsLabel() {
		// Posting defers the label refresh to mHandler's thread, whichever thread calls this.
		mHandler.post(new Runnable() {
			public void run() {
				handler.updateBallsLeft();
			}
		});
	}


	/**
	 * Raising the sub-level also raises getBallsCountForLevel by 6.
	 */
	public void increaseTotalLevel() {
		totalLevel++;
	}


	/**
	 * Does nothing when no hint was set or it already ran.
	 */
	public void stopTreads() {
		if(hint != null) {
			mHandler.removeCallbacks(hint);
		}
	}

	/**
	 * @return current level #
	 */
	public abstract int getLevelNum();

	public int getLevelTotal() {
		return totalLevel;
	}

	/**
	 * Example: level 3 with totalLevel 2 gives "3-2".
	 */
	public String getLevelLabel() {
		return getLevelNum() + "-" + getLevelTotal();
	}

	public int getGameScore() {
		return score;
	}

	/**
	 * Example: totalLevel 1 means 12 balls, so with mFaceCount 5 this returns 7; nothing here
	 * clamps the result at zero.
	 */
	public int getBallsLeft() {
		return getBallsCountForLevel() - mFaceCount;
	}

	public abstract void updateLeft(int typeButton);
	public abstract void updateRight(int typeButton);
	public abstract void stopTurn(int typeButton);
	
	
	/**
	 * Remove all balls from the scene <br>
	 * On restart the info dialog is shown <br>
	 * Otherwise new balls are added for the further game
	 * @param restartGame - determine what to do further
	 */
	protected void removeAllBalls(final boolean restartGame) {
		// Runs on the update thread, like unloadLevel, because bodies cannot be destroyed while
		// the world steps.
		engine.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				// Connectors are copied into a list first, so unregistering them does not change
				// the collection being iterated.
				List<PhysicsConnector> list = new ArrayList<PhysicsConnector>();
				for (final Iterator<PhysicsConnector> i = world
						.getPhysicsConnectorManager().iterator(); i.hasNext();) {
					list.add(i.next());
				}

				for (Iterator<PhysicsConnector> i = list.iterator(); i.hasNext();) {
					PhysicsConnector pc = i.next();
					// The body is looked up through the connector manager, so this has to happen
					// before the connector is unregistered.
					IShape shape = pc.getShape();
					Body body = world.getPhysicsConnectorManager()
							.findBodyByShape(shape);

					world.unregisterPhysicsConnector(pc);
					world.destroyBody(body);

					// Every shape with a physics connector is detached, not only balls.
					scene.detachChild(shape);
				}			
				
				skipCheck.removeAllElements();
				
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// true shows the info dialog; false refills the level through addBalls.
						if(restartGame) {
							handler.showInfoDialog();
						}else {
							addBalls();//level is not finished - show new balls only for the further game
						}
					}					
				});
			}
		});
	}

	/**
	 * Six balls per step from totalLevel + 1: totalLevel 1 gives 12, totalLevel 2 gives 18.
	 */
	public int getBallsCountForLevel() {
		return (totalLevel + 1) * 6;
	}


	/**
	 * Animates the board from its current angle back to 0 over 0.7 s, copying the sprite angle
	 * into the body. While the angle is non-zero, skipMove makes the body update on every other
	 * frame; once the angle is 0 it updates on every frame, so the body ends level.
	 */
	protected IEntityModifier getModBack(final Body body, final Sprite doska) {
		
		return new RotationModifier(0.7f, doska.getRotation(), 0.0f) {
			
			boolean skipMove = false;
			
			@Override
			protected void onManagedUpdate(float pSecondsElapsed, IEntity pItem) {
				super.onManagedUpdate(pSecondsElapsed, pItem);
				
				if (skipMove && Math.toRadians(doska.getRotation()) != 0) {
					skipMove = false;
					return;
				} 

				skipMove = true;				
				body.setTransform(body.getPosition(),
						(float) Math.toRadians(doska.getRotation()));
				
			}
		};
	}
	
	/**
	 * Turns the board to an absolute ±35 degrees in 1 s by rotating by the difference from its
	 * angle truncated to whole degrees; a sprite at 10.7 with ROTATION_LEFT rotates by -35 - 10 =
	 * -45. The body angle is synced on every other frame.
	 */
	protected IEntityModifier getModRotate(int rotType, final Body body, final Sprite doska) {

		int angle = (rotType == ROTATION_LEFT ? -35 : 35);
		int currentAngle = (int) doska.getRotation();
		return new RotationByModifier(1.0f,angle - currentAngle) {
			boolean skipMove = false;
			
			@Override
			protected void onManagedUpdate(float pSecondsElapsed, IEntity pItem) {
				super.onManagedUpdate(pSecondsElapsed, pItem);
				if (skipMove) {
					skipMove = false;
					return;
				} 
				
				skipMove = true;				
				body.setTransform(body.getPosition(),
						(float) Math.toRadians(doska.getRotation()));
			}
		};
	}
	
	/**
	 * Rotates by 20 degrees per second in the chosen direction and repeats without end, with the
	 * same every-other-frame body sync.
	 */
	protected IEntityModifier getLoopRotate(int rotType, final Body body, final Sprite doska) {

		int angle = (rotType == ROTATION_LEFT ? -20 : 20);
		return new LoopEntityModifier(new RotationByModifier(1.0f,angle) {
			boolean skipMove = false;
			
			@Override
			protected void onManagedUpdate(float pSecondsElapsed, IEntity pItem) {
				super.onManagedUpdate(pSecondsElapsed, pItem);
				if (skipMove) {
					skipMove = false;
					return;
				} 
				
				skipMove = true;				
				body.setTransform(body.getPosition(),
						(float) Math.toRadians(doska.getRotation()));
			}
		});
	}
	
	public void setGameScore(int score) {
		this.score = score;
	}

	
	/**
	 * A ball is a bonus when random() < chance / 5, where chance = level / (levelsCount + 1);
	 * level 4 with 9 levels gives chance 0.4, so the odds are 8%.
	 */
	public Ball getBallForLevel(int stakansCount, int xPos, int level,int subLevel) {		
		double chance =  ((double)(level))/(LevelsHandler.getInstance().getLevelsCount()+1);
		double res = Math.random() - (chance)/5;	
		boolean isBonus = false;
		if (res < 0.0) {
			isBonus = true;
		}
		// type falls in 0..stakansCount-1 and selects both the texture and the ball's type.
		int type = (int) (Math.random() * stakansCount);
		TextureRegion bonusTex = isBonus ? handler.getBonusBallTexture(type) : handler.getBallTexture(type);		
		// Spawn y is 7% down the screen, and x is shifted left by 0 to just under the texture
		// width.
		float startYShift = (float) (0.07 * screenHeight);
		int xShift = (int)(Math.random()*bonusTex.getWidth());
		Ball ball = new Ball(xPos-xShift, startYShift, bonusTex, type);
		handler.scaleSprite(ball);
		
		if(isBonus) {
			// Makes getBonus return 2 instead of 1.
			ball.setBonusBall();
		}
		return ball;
	}

	/**
	 * With multi-touch enabled, a plain ImageView with no touch handling here is returned.
	 * Otherwise a press vibrates and starts turning the left board, and release stops it.
	 * Returning true consumes ACTION_DOWN, which Android requires for ACTION_UP to reach this
	 * view.
	 */
	protected ImageView initLeftTop(Context context) {
		return Ballance.isMultiTouchEnable() ? new ImageView(context) : new ImageView(context) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					VibroManager.getInstance().vibrate();
					updateLeft(ROTATION_RIGHT);
					break;
				case MotionEvent.ACTION_UP:
					stopTurn(ROTATION_RIGHT);
					break;
				}

				return true;
			}
		};
	}

	/**
	 * Same as initLeftTop but with ROTATION_LEFT.
	 */
	protected ImageView initLeftDown(Context context) {
		return Ballance.isMultiTouchEnable() ? new ImageView(context) : new ImageView(context) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					VibroManager.getInstance().vibrate();
					updateLeft(ROTATION_LEFT);
					break;
				case MotionEvent.ACTION_UP:
					stopTurn(ROTATION_LEFT);
					break;
				}

				return true;
			}
		};
	}

	/**
	 * Right-board counterpart of initLeftTop, using ROTATION_RIGHT.
	 */
	protected ImageView initRightTop(Context context) {
		return Ballance.isMultiTouchEnable() ? new ImageView(context) : new ImageView(context) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					VibroManager.getInstance().vibrate();
					updateRight(ROTATION_RIGHT);
					break;
				case MotionEvent.ACTION_UP:
					stopTurn(ROTATION_RIGHT);
					break;
				}
				return true;
			}

		};
	}

	/**
	 * Right-board counterpart of initLeftDown, using ROTATION_LEFT.
	 */
	protected ImageView initRightDown(Context context) {
		return Ballance.isMultiTouchEnable() ? new ImageView(context) : new ImageView(context) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					VibroManager.getInstance().vibrate();
					updateRight(ROTATION_LEFT);
					break;
				case MotionEvent.ACTION_UP:
					stopTurn(ROTATION_LEFT);
					break;
				}
				return true;
			}

		};
	}
	
	
}
