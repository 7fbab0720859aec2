/*
 * Base for four-can levels. It builds the walls, the four cans and one sensor rectangle per can on
 * a screen split into nine columns, then sorts falling balls by color on every frame. An update
 * handler scans the scene's balls and passes each unsettled one to checkCollision for the can
 * sensors. checkCollision keeps a matching ball (adding it to skipCheck and to its color count),
 * or removes a surplus or wrong ball through removeBall. countCorrectBall handles scoring and the
 * point popup, and checkEndGame compares the physics connector count with the kept balls to signal
 * the level's end.
 */
package com.obbevel.ballance.levels;

import android.os.Handler;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.obbevel.ballance.IGameHandler;
import com.obbevel.ballance.objects.Ball;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.primitive.Line;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.extension.physics.box2d.PhysicsConnector;
import org.anddev.andengine.extension.physics.box2d.PhysicsFactory;
import org.anddev.andengine.extension.physics.box2d.PhysicsWorld;

public abstract class Level4Cans extends LevelX {

	protected int stakansCount = 4;

	/**
	 * Each counter is the sum of bonus values of the balls kept in that color's can; once a
	 * counter passes 4, checkCollision removes further matching balls instead of keeping them.
	 */
	int redBalls = 0;
	int greenBalls = 0;
	int blueBalls = 0;
	int yellowBalls = 0;
	/**
	 * A kept ball adds its bonus to its color count and bonus minus 1 here, so color counts minus
	 * this give the number of kept balls; one bonus-2 blue ball gives blueBalls 2 and bonusBalls
	 * 1, net 1.
	 */
	int bonusBalls = 0;

	/**
	 * Run of correct balls since the last wrong one; countCorrectBall adds it to each ball's
	 * points and raises it, and a wrong ball sets it back to 0.
	 */
	int lastCorrect = 0;

	protected float stackWidth;

	public Level4Cans(IGameHandler handler, Handler mHandler, Engine engine,
			float screenWidth, float screenHeight, FixtureDef wallFixtureDef,
			PhysicsWorld world, Scene scene) {
		super(handler, mHandler, engine, screenWidth, screenHeight, wallFixtureDef,
				world, scene);
		// Nine equal columns: a margin, four cans with three gaps between them, and a margin; can
		// k spans from (2k-1) to 2k times stackWidth.
		stackWidth = screenWidth/9;
		// initBottom uses the enlarged value for the height of the can floors, and initStakans
		// uses it for the sensor rectangles' height.
		adHeightRelative *= 1.08;
	}

	@Override
	public void resetLevelData(boolean fromStart) {
		// Total level and score survive a replay of the current level and are reset only when
		// starting over.
		if(fromStart){
			totalLevel = 1;
			score = 0;
		}
		ballsCollected = 0;
		mFaceCount = 0;

		redBalls = 0;
		greenBalls = 0;
		blueBalls = 0;
		yellowBalls = 0;
		bonusBalls = 0;


		removeAllBalls(fromStart);
		lastCorrect = 0;
	}

	protected void initBottom() {
		Line s = new Line(stackWidth, 0, stackWidth, screenHeight - BOTTOM_HEIGHT);
		PhysicsFactory.createLineBody(world, s, wallFixtureDef);
		s = new Line(screenWidth - stackWidth, 0, screenWidth - stackWidth, screenHeight - BOTTOM_HEIGHT);
		PhysicsFactory.createLineBody(world, s, wallFixtureDef);

		// Each gap between cans gets a low peak so balls roll into a can; for i = 1 the peak spans
		// 2 to 3 stackWidth with its tip at 2.5 stackWidth, screenHeight/20 above the bottom line.
		for(int i = 1; i < 4; i++){
			s = new Line((i*2 + 0.5f)*stackWidth, screenHeight - BOTTOM_HEIGHT - screenHeight/20, i*2*stackWidth, screenHeight - BOTTOM_HEIGHT);
			PhysicsFactory.createLineBody(world, s, wallFixtureDef);
			s = new Line((i*2 + 1)*stackWidth, screenHeight - BOTTOM_HEIGHT, (i*2 + 0.5f)*stackWidth, screenHeight - BOTTOM_HEIGHT - screenHeight/20);
			PhysicsFactory.createLineBody(world, s, wallFixtureDef);
		}
		
		// Each can gets side walls at (2i-1) and 2i stackWidth plus a floor at screenHeight -
		// adHeightRelative; i = 1 builds the can from stackWidth to 2 stackWidth.
		for(int i = 1; i < 5 ; i++){
			s = new Line((i*2 - 1)*stackWidth, screenHeight - adHeightRelative, (i*2 - 1)*stackWidth, screenHeight- BOTTOM_HEIGHT);
			PhysicsFactory.createLineBody(world, s, wallFixtureDef);
			Line s2 = new Line(i*2*stackWidth, screenHeight - adHeightRelative, (i*2 - 1)*stackWidth, screenHeight - adHeightRelative);
			PhysicsFactory.createLineBody(world, s2, wallFixtureDef);
			s = new Line(i*2*stackWidth, screenHeight - adHeightRelative, i*2*stackWidth, screenHeight- BOTTOM_HEIGHT);
			PhysicsFactory.createLineBody(world, s, wallFixtureDef);
		}
		initStakans();
	}
	
	private void initStakans(){
		// The rectangles are not attached or given bodies; they only feed collidesWith in the
		// update handler.
		Rectangle faceStakan1 = new Rectangle(stackWidth, screenHeight - (float)(screenHeight/2.7), stackWidth, adHeightRelative);
		Rectangle faceStakan2 = new Rectangle(3 * stackWidth, screenHeight - (float)(screenHeight/2.7), stackWidth, adHeightRelative);
		Rectangle faceStakan3 = new Rectangle(5 * stackWidth, screenHeight - (float)(screenHeight/2.7), stackWidth, adHeightRelative);
		Rectangle faceStakan4 = new Rectangle(7 * stackWidth, screenHeight - (float)(screenHeight/2.7), stackWidth, adHeightRelative);
		
		initCollisionCheck(faceStakan1, faceStakan2, faceStakan3, faceStakan4);
	}
	

	private void initCollisionCheck(final Rectangle faceStakan1,
			final Rectangle faceStakan2, final Rectangle faceStakan3,
			final Rectangle faceStakan4) {

		collisionHandler = new IUpdateHandler() {
			@Override
			public void reset() {
			}

			@Override
			public void onUpdate(float pSecondsElapsed) {
				try {
					// Balls in skipCheck are already kept and skipped; once a ball is removed the
					// whole pass returns, so at most one ball is removed per frame.
					for (int i = 0; i < scene.getChildCount(); i++) {
						if (scene.getChild(i) instanceof Ball) {

							Ball face = (Ball) scene.getChild(i);
							if(skipCheck.contains(face))
								continue;
							
							int type = face.getType();
							// Cans left to right take RED, GREEN, YELLOW and BLUE; countCorrectBall
							// uses the same x order.
							if (checkCollision(faceStakan1, face, type, Ball.RED))
								return;
							if (checkCollision(faceStakan2, face, type, Ball.GREEN))
								return;
							
							if (checkCollision(faceStakan3, face, type, Ball.YELLOW))
								return;
							if (checkCollision(faceStakan4, face, type, Ball.BLUE))
								return;
						}
					}
				} catch (Exception e){
					e.printStackTrace();
				}

			}
		};
		scene.registerUpdateHandler(collisionHandler);
	}

	boolean checkCollision(final Rectangle stakan, final Ball face,
			int faceType, int type) {

		boolean ballRemoved = false;
		if (stakan.collidesWith(face)) {
			if (faceType == type) {
				countCorrectBall(type, face.getBonus());
				
				// When the can already holds more than 4, the ball is removed and removeBall runs
				// checkEndGame afterwards; otherwise the ball stays, its bonus is counted and it
				// joins skipCheck. Points were already added above in both cases.
				if (type == Ball.BLUE) {
					if(blueBalls > 4){
						removeBall(face, true);
						ballRemoved = true;
					} else {
						blueBalls+= face.getBonus();
						bonusBalls+= face.getBonus() - 1;
						skipCheck.add(face);
					}
				}
				if (type == Ball.RED) {
					if(redBalls > 4){
						removeBall(face, true);
						ballRemoved = true;
					} else {
						redBalls+= face.getBonus();
						bonusBalls+= face.getBonus() - 1;
						skipCheck.add(face);
					}
				}
				if (type == Ball.GREEN) {
					if(greenBalls > 4){
						removeBall(face, true);
						ballRemoved = true;
					} else {
						greenBalls+= face.getBonus();
						bonusBalls+= face.getBonus() - 1;
						skipCheck.add(face);
					}
				}
				if (type == Ball.YELLOW) {
					if(yellowBalls > 4){
						removeBall(face, true);
						ballRemoved = true;
					} else {
						yellowBalls+= face.getBonus();
						bonusBalls+= face.getBonus() - 1;
						skipCheck.add(face);
					}
				}
				
				// A kept ball triggers no removal, so the end check runs here instead of from
				// removeBall.
				if(!ballRemoved)
					checkEndGame();
				
			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						handler.playSound(INCORRECT_BALL);
					}
				});
				// A wrong color plays the sound on mHandler, breaks the streak and removes the
				// ball.
				lastCorrect = 0;

				removeBall(face, true);
				ballRemoved = true;
			}
		}
		return ballRemoved;
	}
	
	
	protected  void removeBall(final Sprite face, final boolean checkEnd) {
		// Body and sprite removal run on the engine's update thread; the sprite finds its body and
		// connector, and any failure is ignored so the end check still runs.
		engine.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				try{
					Body faceBody = world.getPhysicsConnectorManager()
							.findBodyByShape(face);
					PhysicsConnector facePhysicsConnector = world
							.getPhysicsConnectorManager()
							.findPhysicsConnectorByShape(face);
					world.unregisterPhysicsConnector(facePhysicsConnector);
					if (faceBody != null)
						world.destroyBody(faceBody);
					scene.detachChild(face);
				} catch (Exception e) {
					
				}
				
				
				if(checkEnd)
					checkEndGame();
			}
		});
	}

	public void checkEndGame(){



		// The level ends once every ball has spawned and the connector count equals the kept
		// balls; red 3, blue 2 and bonusBalls 1 need exactly 4 connectors.
		if (world.getPhysicsConnectorManager().size() == redBalls + greenBalls + blueBalls + yellowBalls - bonusBalls
				&& mFaceCount >= getBallsCountForLevel()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					handler.checkEndLevel();
				}
			});
		}
	}

	
	protected void countCorrectBall(final int type, final int bonus){
		ballsCollected += bonus;
		// Points grow with streak and level: lastCorrect 2, totalLevel 1 and bonus 1 give
		// (2+1+1)*1 = 4, then lastCorrect becomes 3.
		final int count = (lastCorrect + totalLevel + 1)*bonus;
		score  += count;
		lastCorrect++;
		
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				int x;
				// The popup x is the centre of the matching can: 1.5, 3.5 or 5.5 stackWidth, and
				// 7.5 for any other type.
				if(type == Ball.RED) x = (int) (stackWidth*1.5);
				else if (type == Ball.GREEN) x = (int) (stackWidth*3.5);
				else if (type == Ball.YELLOW) x = (int) (stackWidth*5.5);
				else  x = (int) (stackWidth*7.5);
				handler.showPointGain(x, (int) screenHeight - BOTTOM_HEIGHT - 50, count, bonus);
			}
		});
	}
	
}
