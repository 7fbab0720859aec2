/*
 * Sets up level 4 with three static boards that the player tilts, a timed stream of balls dropped
 * from one point, and the buttons that drive the boards. addBoards places one board at the top
 * center and two lower ones. The turn methods send DOSKA_POSITION_1 to the top board and any other
 * position to both lower boards together. addBalls schedules addBall again and again through the
 * Android handler until getBallsCountForLevel balls exist, and each ball is built on the engine
 * update thread. checkCollision takes away a ball's bounce once it overlaps a can, then hands it
 * to the inherited check.
 */
package com.obbevel.ballance.levels;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.obbevel.ballance.Ballance;
import com.obbevel.ballance.IGameHandler;
import com.obbevel.ballance.R;
import com.obbevel.ballance.objects.Ball;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.extension.physics.box2d.PhysicsConnector;
import org.anddev.andengine.extension.physics.box2d.PhysicsFactory;
import org.anddev.andengine.extension.physics.box2d.PhysicsWorld;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class Level4 extends Level4Cans {
    /**
     * Each board sprite is paired with the static body created from it, and the turn methods pass
     * the two together to the rotation modifiers.
     */
    private Body body1;
    private Sprite doska1;
    private Body body2;
    private Body body3;
    private Sprite doska2;
    private Sprite doska3;

    public Level4(IGameHandler handler, Handler mHandler, Engine engine, float screenWidth, float screenHeight, FixtureDef wallFixtureDef, PhysicsWorld mPhysicsWorld, Scene mScene) {
        super(handler, mHandler, engine, screenWidth, screenHeight, wallFixtureDef, mPhysicsWorld, mScene);
    }

    @Override
    public void initLevel() {
        initBottom();
    }

    /**
     * Setting restitution to zero on every fixture of an overlapping ball stops it bouncing back
     * out of the can; the inherited check then decides scoring and removal, and its result is
     * returned unchanged.
     */
    protected boolean checkCollision(Rectangle stakan, Ball face, int faceType, int type){
        boolean removed = false;
        if (stakan.collidesWith(face)) {
            final Body ballBody = world.getPhysicsConnectorManager().findBodyByShape(face);
            for (Fixture f : ballBody.getFixtureList()) {
                f.setRestitution(0f);
            }
            removed = super.checkCollision(stakan, face, faceType, type);
        }
        return removed;
    }

    @Override
    public void addBoards(TextureRegion mBoxFaceTextureRegion, TextureRegion mBoxFaceTextureRegion2) {
        // The top board is centered horizontally at 40% of the screen height; the lower two are
        // centered at 2.5 and 6.5 stackWidth units at half height, and centering subtracts half
        // the unscaled region width.
        doska1 = new Sprite(screenWidth / 2 - mBoxFaceTextureRegion.getWidth() / 2, (float) (screenHeight* 0.4), mBoxFaceTextureRegion);
        handler.scaleSprite(doska1);
        scene.attachChild(doska1);
        // Static bodies do not move under physics; the turn methods move the boards only through
        // entity modifiers.
        body1 = PhysicsFactory.createBoxBody(world, doska1, BodyDef.BodyType.StaticBody, wallFixtureDef);
        doska2 = new Sprite((float) (2.5 * stackWidth - mBoxFaceTextureRegion.getWidth() / 2), (float) (screenHeight * 0.5), mBoxFaceTextureRegion);
        handler.scaleSprite(doska2);
        scene.attachChild(doska2);
        body2 = PhysicsFactory.createBoxBody(world, doska2, BodyDef.BodyType.StaticBody, wallFixtureDef);
        doska3 = new Sprite((float) (6.5 * stackWidth - mBoxFaceTextureRegion.getWidth() / 2), (float) (screenHeight*0.5), mBoxFaceTextureRegion);
        handler.scaleSprite(doska3);
        scene.attachChild(doska3);
        body3 = PhysicsFactory.createBoxBody(world, doska3, BodyDef.BodyType.StaticBody, wallFixtureDef);
    }

    @Override
    public void updateRight(int doskaPosition1) {
        // DOSKA_POSITION_1 turns the top board. Any other value turns both lower boards together.
        if (doskaPosition1 == DOSKA_POSITION_1){
            // Clearing first drops any running rotate or return modifier, so only the newest
            // command acts on the board.
            doska1.clearEntityModifiers();
            doska1.registerEntityModifier(getModRotate(ROTATION_RIGHT, body1, doska1));
        } else {
            doska2.clearEntityModifiers();
            doska2.registerEntityModifier(getModRotate(ROTATION_RIGHT, body2, doska2));
            doska3.clearEntityModifiers();
            doska3.registerEntityModifier(getModRotate(ROTATION_RIGHT, body3, doska3));
        }
    }

    @Override
    public void stopTurn(int doskaPosition1) {
        // Releasing a button replaces any running rotation with the return modifier for the same
        // boards.
        if (doskaPosition1 == DOSKA_POSITION_1){
            doska1.clearEntityModifiers();
            doska1.registerEntityModifier(getModBack(body1, doska1));
        } else {
            doska2.clearEntityModifiers();
            doska2.registerEntityModifier(getModBack(body2, doska2));
            doska3.clearEntityModifiers();
            doska3.registerEntityModifier(getModBack(body3, doska3));
        }
    }

    @Override
    public void updateLeft(int doskaPosition1) {
        // Mirrors updateRight with ROTATION_LEFT, using the same split between the top board and
        // the two lower boards.
        if (doskaPosition1 == DOSKA_POSITION_1){
            doska1.clearEntityModifiers();
            doska1.registerEntityModifier(getModRotate(ROTATION_LEFT, body1, doska1));
        } else {
            doska2.clearEntityModifiers();
            doska2.registerEntityModifier(getModRotate(ROTATION_LEFT, body2, doska2));
            doska3.clearEntityModifiers();
            doska3.registerEntityModifier(getModRotate(ROTATION_LEFT, body3, doska3));
        }
    }

    public void addBall() {
        // The count rises at once on the calling thread, before the ball exists, so the scheduling
        // loop in addBalls already counts it.
        mFaceCount++;
        engine.runOnUpdateThread(new Runnable() {
			public void run() {
				// Every ball starts at x = 4.5 stackWidth units; stakansCount and both level
				// numbers are passed to getBallForLevel.
				final Ball face = getBallForLevel(stakansCount, (int) (stackWidth*4.5), getLevelNum(), getLevelTotal());
				final Body body = PhysicsFactory.createCircleBody(world, face, BodyDef.BodyType.DynamicBody, Ballance.FIXTURE_DEF_JUMP);
				scene.attachChild(face);
				// Both flags make the sprite follow the body's position and rotation.
				world.registerPhysicsConnector(new PhysicsConnector(face, body, true, true));
                updateBallsLabel();
			}
		});
    }

    @Override
    public void addBalls() {
    	// The first call builds and starts the repeating runnable; each later call cancels any
    	// pending run and restarts it after 2000 ms.
    	if (hint == null){
            hint = new Runnable() {
                public void run() {
                	// The chain stops scheduling itself once the level's ball count has been
                	// spawned.
                	if (mFaceCount < getBallsCountForLevel()){
                		addBall();
                    	// The delay shrinks by 400 ms per level: level 1 waits 5600 ms, level 10
                    	// waits 2000 ms, and level 11 and above wait 500 ms.
                    	mHandler.postDelayed(hint, totalLevel<11?(6000 - totalLevel * 400):500);
                	}
                }
            };
            mHandler.post(hint);
            
        } else {
        	mHandler.removeCallbacks(hint);
        	mHandler.postDelayed(hint, 2000);
        }
    }

    @Override
    public int getBallsCollected() {
        // Percentage of 5 * totalLevel, since (totalLevel + 1) * 5 - 5 reduces to that; for
        // example, 7 balls on totalLevel 2 give 700 / 10 = 70, with integer division truncating.
        return ballsCollected*100/((totalLevel+1)*5-5);
    }

    @Override
    public void initButtons(Context context, RelativeLayout leftTop, RelativeLayout rightTop, RelativeLayout leftDown, RelativeLayout rightDown) {
        // Both left buttons use the left arrow drawable, and both right buttons use the right
        // arrow drawable.
        ImageView but = initLeftTop(context);
        but.setImageDrawable(context.getResources().getDrawable(R.drawable.left2));
        ImageView but11 = initLeftDown(context);
        but11.setImageDrawable(context.getResources().getDrawable(R.drawable.left2));

        ImageView but2 = initRightTop(context);
        but2.setImageDrawable(context.getResources().getDrawable(R.drawable.right2));
        ImageView but21 = initRightDown(context);
        but21.setImageDrawable(context.getResources().getDrawable(R.drawable.right2));

        // The containers are emptied before adding, so repeated calls leave exactly one button in
        // each.
        leftTop.removeAllViews();
        rightTop.removeAllViews();
        leftDown.removeAllViews();
        rightDown.removeAllViews();

        leftTop.addView(but);
        rightTop.addView(but2);
        leftDown.addView(but11);
        rightDown.addView(but21);
    }

    @Override
    public int getLevelNum() {
        return 4;
    }
}
