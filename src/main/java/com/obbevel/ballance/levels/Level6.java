/*
 * Level 6 uses the four-can layout of Level4Cans. It adds a center board the player tilts with the
 * left and right buttons, plus two side boards over the outer gaps that rotate on a loop. Slanted
 * guides lead balls inward before initBottom builds the cans. A timer spawns balls from
 * alternating sides, faster at higher totalLevel, until getBallsCountForLevel is reached.
 */
package com.obbevel.ballance.levels;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.obbevel.ballance.Ballance;
import com.obbevel.ballance.IGameHandler;
import com.obbevel.ballance.R;
import com.obbevel.ballance.objects.Ball;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.primitive.Line;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.extension.physics.box2d.PhysicsConnector;
import org.anddev.andengine.extension.physics.box2d.PhysicsFactory;
import org.anddev.andengine.extension.physics.box2d.PhysicsWorld;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class Level6 extends Level4Cans {

	private Sprite doska1;
	private Sprite doska2;
	private Sprite doska3;
	
	private Body body1;
	private Body body2;
	private Body body3;
	
	/**
	 * This private field hides the inherited protected stakansCount; both hold 4, and addBall
	 * passes this one to getBallForLevel.
	 */
	private int stakansCount = 4;
	
	public Level6(IGameHandler handler, Handler mHandler, Engine engine,
			float screenWidth, float screenHeight, FixtureDef wallFixtureDef,
			PhysicsWorld world, Scene scene) {
		super(handler, mHandler, engine, screenWidth, screenHeight, wallFixtureDef,
				world, scene);
	}
	@Override
	public void addBoards(TextureRegion mBoxFaceTextureRegion, TextureRegion mBoxFaceTextureRegion2) {

		// The center board keeps its static body in body1 so the tilt and return modifiers can
		// turn the body along with the sprite.
		doska1 = new Sprite(screenWidth/2 - mBoxFaceTextureRegion.getWidth() / 2, (float) (screenHeight*0.35), mBoxFaceTextureRegion);
		doska1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		handler.scaleSprite(doska1);
		scene.attachChild(doska1);
		body1 = PhysicsFactory.createBoxBody(world, doska1, BodyDef.BodyType.StaticBody,
				wallFixtureDef);


		doska2 = new Sprite((float) (2.7 * stackWidth - mBoxFaceTextureRegion2.getWidth() / 2), screenHeight / 2,
				mBoxFaceTextureRegion2);
		handler.scaleSprite(doska2);
		scene.attachChild(doska2);
		body2 = PhysicsFactory.createBoxBody(world, doska2, BodyDef.BodyType.StaticBody,
				wallFixtureDef);

		
		// Side boards sit at 2.7 and 6.3 stackWidth, rotating ROTATION_LEFT and ROTATION_RIGHT.
		doska3 = new Sprite((float) (6.3 * stackWidth - mBoxFaceTextureRegion2.getWidth() / 2), screenHeight / 2,
				mBoxFaceTextureRegion2);
		handler.scaleSprite(doska3);
		scene.attachChild(doska3);
		body3 = PhysicsFactory.createBoxBody(world, doska3, BodyDef.BodyType.StaticBody,
				wallFixtureDef);

		doska2.registerEntityModifier(getLoopRotate(ROTATION_LEFT, body2, doska2));
		doska3.registerEntityModifier(getLoopRotate(ROTATION_RIGHT, body3, doska3));
	}
	
	@Override
	public void initLevel() {
		// Longer guides than on the three-can level: they start at the outer columns at y =
		// screenHeight/6 and reach 3.35 stackWidth at about 0.26 screenHeight, mirrored on the
		// right.
		Line s = new Line(stackWidth, screenHeight - (float)(screenHeight/1.2),(float) (stackWidth*3.35), screenHeight - (float)(screenHeight/1.35));
		PhysicsFactory.createLineBody(world, s, wallFixtureDef);
		s = new Line(screenWidth - stackWidth, screenHeight - (float)(screenHeight/1.2), screenWidth - (float) (stackWidth*3.35), screenHeight - (float)(screenHeight/1.35));
		PhysicsFactory.createLineBody(world, s, wallFixtureDef);

		initBottom();
	}
	
	@Override
	public void updateRight(int doskaPosition1) {
		// Only DOSKA_POSITION_1 reacts; existing modifiers are cleared so a turn never overlaps
		// the previous turn or return.
		if (doskaPosition1 == DOSKA_POSITION_1) {
			doska1.clearEntityModifiers();
			doska1.registerEntityModifier(getModRotate(ROTATION_RIGHT, body1, doska1));
		}
	}
	
	@Override
	public void stopTurn(int doskaPosition1) {
		if (doskaPosition1 == DOSKA_POSITION_1) {
			doska1.clearEntityModifiers();
			doska1.registerEntityModifier(getModBack(body1, doska1));
		}
	}
	
	@Override
	public void updateLeft(int doskaPosition1) {
		if (doskaPosition1 == DOSKA_POSITION_1) {
			doska1.clearEntityModifiers();
			doska1.registerEntityModifier(getModRotate(ROTATION_LEFT, body1, doska1));
		}
	}
	
	@Override
	public int getLevelNum() {
		return 6;
	}
	
	public void addBall() {
		// Raised before queuing, so addBalls' stop test counts this ball; even values spawn 30 px
		// inside the left guide wall and odd ones 62 px inside the right one.
		mFaceCount++;
		engine.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {

				Ball face = getBallForLevel(stakansCount, (int) (mFaceCount%2 == 0 ? stackWidth+30 : screenWidth - stackWidth - 30 - 32), getLevelNum(), getLevelTotal());
				Body faceBody = PhysicsFactory.createCircleBody(world, face,
						BodyDef.BodyType.DynamicBody, Ballance.FIXTURE_DEF);
				scene.attachChild(face);
				world.registerPhysicsConnector(new PhysicsConnector(face,
						faceBody, true, true));

				updateBallsLabel();
			}
		});
	}
	
	@Override
	public void addBalls() {
		// The first call creates a self-reposting spawner: the delay is 3500 ms at totalLevel 1
		// and 500 ms at 7, then stays 500 ms. Any later call cancels the pending spawn and
		// restarts it after 2000 ms.
		if(hint == null) 
			hint = new Runnable() {
				@Override
				public void run() {
					if(mFaceCount < getBallsCountForLevel()){
						addBall();
						mHandler.postDelayed(hint, totalLevel < 8 ? (4000 - totalLevel*500) : 500);
					}
				}
			};
		else {
			mHandler.removeCallbacks(hint);
			mHandler.postDelayed(hint, 2000);
			return;
		}
		mHandler.post(hint);
	}

	@Override
	public int getBallsCollected() {
		// Integer percentage with divisor (totalLevel+1)*5-4, one less than Level5's; at
		// totalLevel 1 the divisor is 6, so 3 collected gives 50.
		return ballsCollected*100/((totalLevel + 1)*5 - 4);
	}

	@Override
	public void initButtons(Context context, RelativeLayout leftTopLayout, RelativeLayout rightTopLayout, RelativeLayout leftBottomLayout, RelativeLayout rightBottomLayout) {

		ImageView buttonLeft = initLeftTop(context);
		buttonLeft.setImageDrawable(context.getResources().getDrawable(R.drawable.left2));
		ImageView buttonRight = initRightTop(context);
		buttonRight.setImageDrawable(context.getResources().getDrawable(R.drawable.right2));

		// The bottom layouts are emptied and left without buttons; only the top corners get the
		// left and right controls.
		leftTopLayout.removeAllViews();
		rightTopLayout.removeAllViews();
		leftBottomLayout.removeAllViews();
		rightBottomLayout.removeAllViews();

		leftTopLayout.addView(buttonLeft);
		rightTopLayout.addView(buttonRight);
	}
}
