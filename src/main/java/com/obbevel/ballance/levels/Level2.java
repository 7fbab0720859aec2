/*
 * Sets up a Level4Cans-based level. It adds two sloping walls that exist only as physics bodies,
 * calls initBottom, and places a raised centre board and two lower side boards as static bodies.
 * Balls come from a Runnable that reposts itself on mHandler, and each spawn hops to the engine
 * update thread for the Box2D work. Spawn pacing and the collected percentage both scale with the
 * base-class totalLevel.
 */
package com.obbevel.ballance.levels;

import android.content.Context;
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

/**
 * Four-cup layout. DOSKA_POSITION_1 drives the centre board; any other index drives both side
 * boards together.
 */
public class Level2 extends Level4Cans {
    /**
     * The centre board's body is static, so it moves only through the modifiers that receive
     * body1.
     */
    private Sprite doska1;
    private Body body1;

    private Sprite doska2;
    private Sprite doska3;
    private Body body2;
    private Body body3;


    public Level2(IGameHandler mainActivity, Handler mHandler, Engine mEng, float screenWidth, float screenHeight, FixtureDef WALL_FIXTURE_DEF,
                  PhysicsWorld mPhysicsWorld, Scene mScene) {
        super(mainActivity, mHandler, mEng, screenWidth, screenHeight, WALL_FIXTURE_DEF, mPhysicsWorld, mScene);
    }

    @Override
    public void initLevel() {
        // The left wall runs from x = stackWidth to 3.4 stackWidth (50 to 170 when stackWidth is
        // 50) and drops from 0.2h to about 0.296h. The right wall mirrors it.
        Line left = new Line(stackWidth, this.screenHeight - (float) (this.screenHeight / 1.25), (float) (stackWidth * 3.4), this.screenHeight - (float) (this.screenHeight / 1.42));
        PhysicsFactory.createLineBody(this.world, left, wallFixtureDef);
        Line right = new Line(screenWidth - stackWidth, this.screenHeight - (float) (this.screenHeight / 1.25), screenWidth - (float) (stackWidth * 3.4), this.screenHeight - (float) (this.screenHeight / 1.42));
        PhysicsFactory.createLineBody(this.world, right, wallFixtureDef);
        initBottom();
    }

    @Override
    public void addBoards(TextureRegion mBoxFaceTextureRegion, TextureRegion mBoxFaceTextureRegion1) {

        // The centre board's top is at h/2.6, about 0.385h (about 308 on an 800-pixel screen). It
        // is centred horizontally using the unscaled texture width.
        doska1 = new Sprite(screenWidth / 2 - mBoxFaceTextureRegion.getWidth() / 2, (float) (screenHeight / 2.6), mBoxFaceTextureRegion);
        handler.scaleSprite(doska1);
        scene.attachChild(doska1);
        // The body is made after scaleSprite and attachChild, so it reflects the scaled sprite.
        body1 = PhysicsFactory.createBoxBody(this.world, doska1, BodyDef.BodyType.StaticBody, wallFixtureDef);

        // The side boards sit at h/2.15 ≈ 0.465h, below the centre board. Their anchors at 2.7 and
        // 6.3 stackWidth are 3.6 stackWidth apart.
        doska2 = new Sprite((float) (2.7 * stackWidth - mBoxFaceTextureRegion.getWidth() / 2), (float) (screenHeight / 2.15), mBoxFaceTextureRegion);
        handler.scaleSprite(doska2);
        scene.attachChild(doska2);
        body2 = PhysicsFactory.createBoxBody(this.world, doska2, BodyDef.BodyType.StaticBody, wallFixtureDef);

        doska3 = new Sprite((float) (6.3 * stackWidth - mBoxFaceTextureRegion.getWidth() / 2), (float) (screenHeight / 2.15), mBoxFaceTextureRegion);
        handler.scaleSprite(doska3);
        scene.attachChild(doska3);
        body3 = PhysicsFactory.createBoxBody(this.world, doska3, BodyDef.BodyType.StaticBody, wallFixtureDef);

    }

    /**
     * ROTATION_RIGHT is for the right control and ROTATION_LEFT for the left. Existing modifiers are
     * cleared so an earlier turn or return does not overlap.
     */
    @Override
    public void updateRight(int mInd){
        if (mInd == DOSKA_POSITION_1) {
            doska1.clearEntityModifiers();
            doska1.registerEntityModifier(getModRotate(ROTATION_RIGHT, body1, doska1));
        }
        else{
            // Both side boards get fresh ROTATION_RIGHT modifiers in the same call, so they turn
            // together.
            doska2.clearEntityModifiers();
            doska2.registerEntityModifier(getModRotate(ROTATION_RIGHT, body2, doska2));

            doska3.clearEntityModifiers();
            doska3.registerEntityModifier(getModRotate(ROTATION_RIGHT, body3, doska3));
        }
    }

    @Override
    public void stopTurn(int mInd) {
        // Restores boards with getModBack, using the same index split as updateRight and
        // updateLeft.
        if (mInd == DOSKA_POSITION_1){
            doska1.clearEntityModifiers();
            doska1.registerEntityModifier(getModBack(body1, doska1));
        }
        else{
            doska2.clearEntityModifiers();
            doska2.registerEntityModifier(getModBack(body2, doska2));

            doska3.clearEntityModifiers();
            doska3.registerEntityModifier(getModBack(body3, doska3));
        }
    }

    @Override
    public void updateLeft(int mInd) {
        if (mInd == DOSKA_POSITION_1){
            doska1.clearEntityModifiers();
            doska1.registerEntityModifier(getModRotate(ROTATION_LEFT, body1, doska1));
        }
        else{
            doska2.clearEntityModifiers();
            doska2.registerEntityModifier(getModRotate(ROTATION_LEFT, body2, doska2));
            doska3.clearEntityModifiers();
            doska3.registerEntityModifier(getModRotate(ROTATION_LEFT, body3, doska3));
        }
    }

    /**
     * The ball limit is enforced by the Runnable in addBalls before it calls here, not inside this
     * method.
     */
    public void addBall() {
        mFaceCount++;

        this.engine.runOnUpdateThread(new Runnable() {

            @Override
            public void run() {
                // The parity of mFaceCount picks the side. Odd counts go right at screenWidth -
                // stackWidth - 62, and even counts go left at stackWidth + 30.
                Ball face = getBallForLevel(stakansCount, (int) (mFaceCount % 2 == 0 ? stackWidth + 30 : screenWidth - stackWidth - 30 - 32), getLevelNum(), getLevelTotal());
                Body faceBody = PhysicsFactory.createCircleBody(world, face, BodyDef.BodyType.DynamicBody, Ballance.FIXTURE_DEF);
                scene.attachChild(face);
                // With both flags true, the connector copies the body's position and rotation onto
                // the sprite on every physics step.
                world.registerPhysicsConnector(new PhysicsConnector(face, faceBody, true, true));
                updateBallsLabel();
            }

        });

    }

    @Override
    public void addBalls() {
        // A null hint means spawning has not begun, so the Runnable is built and posted
        // immediately. Otherwise the pending run is cancelled and delayed by 2000 ms.
        if (hint == null){
            hint = new Runnable() {
                @Override
                public void run() {
                    if (mFaceCount < getBallsCountForLevel()) {
                        addBall();
                        // Delay = 4000 - 500*totalLevel while totalLevel is below 8. A totalLevel
                        // of 0 gives 4000 ms, 7 gives 500 ms, and 8 or more stays at 500 ms.
                        mHandler.postDelayed(hint, totalLevel < 8 ? 4000-totalLevel*500 : 500);
                    }
                }
            };
            mHandler.post(hint);
        }
        else {
            mHandler.removeCallbacks(hint);
            mHandler.postDelayed(hint, 2000);
        }
    }

    @Override
    public int getBallsCollected() {
        // The target is 5*(totalLevel+1)-2. totalLevel 0 gives 3, so 2 collected yields 66 after
        // integer division; totalLevel 1 gives a target of 8.
        return ballsCollected*100/(5*(totalLevel + 1)-2);
    }

    /**
     * Rebuilds all four controls after clearing each container. The left2 images go into button1
     * and button2, and the right2 images into button12 and button22.
     */
    @Override
    public void initButtons(Context mainActivity, RelativeLayout button1, RelativeLayout button12, RelativeLayout button2, RelativeLayout button22){
        ImageView but = initLeftTop(mainActivity);
        but.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.left2));
        ImageView but1 = initLeftDown(mainActivity);
        but1.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.left2));
        ImageView but2 = initRightTop(mainActivity);
        but2.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.right2));
        ImageView but3 = initRightDown(mainActivity);
        but3.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.right2));

        button1.removeAllViews();
        button12.removeAllViews();
        button2.removeAllViews();
        button22.removeAllViews();

        button1.addView(but);
        button12.addView(but2);
        button2.addView(but1);
        button22.addView(but3);
    }

    @Override
    public int getLevelNum() {
        return 2;
    }
}
