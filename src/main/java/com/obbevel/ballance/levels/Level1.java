/*
 * Builds a playable level on Level3Cans. initLevel adds two mirrored sloping walls and calls
 * initBottom, and addBoards places three static boards that the turn callbacks tilt through
 * modifiers from the base class. addBalls paces spawning with a Runnable that reposts itself on
 * the Android Handler, while addBall queues each ball's physics setup on the engine update thread.
 * mFaceCount, hint, totalLevel and ballsCollected are base-class state shared by spawning and
 * scoring.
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
 * Three-cup layout with one centre board and two side boards. DOSKA_POSITION_1 drives the centre
 * board; any other index drives both side boards together.
 */
public class Level1 extends Level3Cans {
    /**
     * Set in addBoards. Every turn callback dereferences these, so addBoards must run before any
     * of them.
     */
    private Sprite doska1;
    private Body body1;

    private Sprite doska2;
    private Sprite doska3;
    private Body body2;
    private Body body3;


    public Level1(IGameHandler mainActivity, Handler mHandler, Engine mEng, float screenWidth, float screenHeight, FixtureDef WALL_FIXTURE_DEF,
                  PhysicsWorld mPhysicsWorld, Scene mScene) {
        super(mainActivity, mHandler, mEng, screenWidth, screenHeight, WALL_FIXTURE_DEF, mPhysicsWorld, mScene);
    }

    @Override
    public void initLevel() {
        // The wall slopes inward from x = stackWidth to 2.6 stackWidth while y goes from 0.2h to
        // about 0.296h; for h = 800 that is y 160 to 236.6. The right wall mirrors it by measuring
        // x from screenWidth.
        Line left = new Line(stackWidth, screenHeight - (float) (screenHeight / 1.25), (float) (stackWidth * 2.6), screenHeight - (float) (screenHeight / 1.42));
        // Only a physics body is made here; the Line itself is never attached to the scene.
        PhysicsFactory.createLineBody(world, left, wallFixtureDef);
        Line right = new Line(screenWidth - stackWidth, screenHeight - (float) (screenHeight / 1.25), screenWidth - (float) (stackWidth * 2.6), screenHeight - (float) (screenHeight / 1.42));
        PhysicsFactory.createLineBody(world, right, wallFixtureDef);
        initBottom();
    }

    @Override
    public void addBoards(TextureRegion mBoxFaceTextureRegion, TextureRegion mBoxFaceTextureRegion1) {

        // Centred on screenWidth/2 using the unscaled texture width. y = h - h/1.6 = 0.375h, which
        // is 300 when h = 800.
        doska1 = new Sprite(screenWidth / 2 - mBoxFaceTextureRegion.getWidth() / 2, screenHeight - (float) (screenHeight / 1.6), mBoxFaceTextureRegion);
        // Scaling comes before createBoxBody so that the static body takes the sprite's scaled
        // size.
        handler.scaleSprite(doska1);
        scene.attachChild(doska1);
        body1 = PhysicsFactory.createBoxBody(this.world, doska1, BodyDef.BodyType.StaticBody, wallFixtureDef);

        // The side boards sit lower, at y = h - h/1.96 ≈ 0.49h, and are centred on 2.5 and 4.5
        // stackWidth.
        doska2 = new Sprite((float) (2.5 * stackWidth - mBoxFaceTextureRegion.getWidth() / 2), screenHeight - (float) (screenHeight / 1.96), mBoxFaceTextureRegion);
        handler.scaleSprite(doska2);
        scene.attachChild(doska2);
        body2 = PhysicsFactory.createBoxBody(this.world, doska2, BodyDef.BodyType.StaticBody, wallFixtureDef);

        doska3 = new Sprite((float) (4.5 * stackWidth - mBoxFaceTextureRegion.getWidth() / 2), screenHeight - (float) (screenHeight / 1.96), mBoxFaceTextureRegion);
        handler.scaleSprite(doska3);
        scene.attachChild(doska3);
        body3 = PhysicsFactory.createBoxBody(this.world, doska3, BodyDef.BodyType.StaticBody, wallFixtureDef);

    }

    /**
     * ROTATION_RIGHT goes with the right control and ROTATION_LEFT with the left. Clearing first
     * stops a running turn or return modifier from competing with the new one.
     */
    @Override
    public void updateRight(int mInd){
        if (mInd == DOSKA_POSITION_1) {
            doska1.clearEntityModifiers();
            doska1.registerEntityModifier(getModRotate(ROTATION_RIGHT, body1, doska1));
        }
        else{
            doska2.clearEntityModifiers();
            doska2.registerEntityModifier(getModRotate(ROTATION_RIGHT, body2, doska2));

            doska3.clearEntityModifiers();
            doska3.registerEntityModifier(getModRotate(ROTATION_RIGHT, body3, doska3));
        }
    }

    /**
     * Sends boards back with getModBack, splitting by index the same way as the turn methods.
     */
    @Override
    public void stopTurn(int mInd) {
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
     * mFaceCount is bumped now, but the queued run() reads it later, so the left/right parity
     * reflects the count at run time.
     */
    public void addBall() {
        mFaceCount++;

        // Box2D bodies must not be created while the world steps, so creation is deferred to the
        // engine's update thread.
        this.engine.runOnUpdateThread(new Runnable() {

            @Override
            public void run() {
                // Even counts spawn at stackWidth + 30 and odd counts at screenWidth - stackWidth
                // - 62. For screenWidth 480 and stackWidth 60 that gives x 90 or 358 after the int
                // cast.
                Ball face = getBallForLevel(stakansCount, (int) (mFaceCount % 2 == 0 ? stackWidth + 30 : screenWidth - stackWidth - 30 - 32), getLevelNum(), getLevelTotal());
                Body faceBody = PhysicsFactory.createCircleBody(world, face, BodyDef.BodyType.DynamicBody, Ballance.FIXTURE_DEF);
                scene.attachChild(face);
                world.registerPhysicsConnector(new PhysicsConnector(face, faceBody, true, true));
                updateBallsLabel();
            }

        });

    }

    @Override
    public void addBalls() {
        // The first call, while hint is still null, builds the spawner and posts it at once. Later
        // calls cancel the pending run and restart it after 2000 ms, so one chain stays pending
        // rather than two.
        if (hint == null){
            hint = new Runnable() {
                @Override
                public void run() {
                    // The limit is checked before each spawn, so the chain stops reposting once
                    // mFaceCount reaches getBallsCountForLevel().
                    if (mFaceCount < getBallsCountForLevel()) {
                        addBall();
                        // Delay = 4500 - 500*totalLevel. A totalLevel of 0 gives 4500 ms, 8 gives
                        // 500 ms, and 9 or more holds at 500 ms.
                        mHandler.postDelayed(hint, totalLevel < 9 ? 4500-totalLevel*500 : 500);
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
        // Integer percentage against a target of 5*(totalLevel+1)-1. At totalLevel 0 the target is
        // 4, so 3 balls give 75. The division truncates, so 1 of 9 at totalLevel 1 gives 11.
        return ballsCollected*100/(5*(totalLevel+1)-1);
    }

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

        // Each container is emptied first, so repeated calls leave exactly one control per
        // container.
        button1.removeAllViews();
        button12.removeAllViews();
        button2.removeAllViews();
        button22.removeAllViews();

        // Note the pairing: button12 takes the right-top control and button2 takes the left-down
        // one.
        button1.addView(but);
        button12.addView(but2);
        button2.addView(but1);
        button22.addView(but3);
    }

    @Override
    public int getLevelNum() {
        return 1;
    }
}
