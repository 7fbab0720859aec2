/*
 * Sets up a Level3Cans-based level with no side walls, only initBottom and two static boards at
 * half height that every control turns together regardless of index. Balls spawn alternately at
 * the boards' x anchors with Ballance.FIXTURE_DEF_JUMP. checkCollision zeroes a ball's restitution
 * on contact with a cup before deferring to the base check. A Runnable that reposts itself on
 * mHandler paces spawning, and only the two top control containers receive views.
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

public class Level3 extends Level3Cans {
    private Sprite doska2;
    private Sprite doska3;
    private Body body2;
    private Body body3;


    public Level3(IGameHandler mainActivity, Handler mHandler, Engine mEng, float screenWidth, float screenHeight, FixtureDef WALL_FIXTURE_DEF,
                  PhysicsWorld mPhysicsWorld, Scene mScene) {
        super(mainActivity, mHandler, mEng, screenWidth, screenHeight, WALL_FIXTURE_DEF, mPhysicsWorld, mScene);
    }

    @Override
    public void initLevel() {
        initBottom();

    }

    /**
     * Returns false at once when the cup and ball do not overlap. The base checkCollision is
     * therefore consulted only on contact, after the ball's restitution is already zero.
     */
    @Override
    protected boolean checkCollision(Rectangle mStakan, Ball mFace, int mFaceType, int mType) {
        boolean removed = false;
        if (mStakan.collidesWith(mFace)) {
            // balls stop bouncing once they reach a cup
            Body faceBody = world.getPhysicsConnectorManager().findBodyByShape(mFace);
            // Every fixture is reset, which covers a ball body that has more than one fixture.
            for (Fixture it : faceBody.getFixtureList())
                it.setRestitution(0.0f);
            removed = super.checkCollision(mStakan, mFace, mFaceType, mType);
            return removed;
        }
        return removed;
    }

    @Override
    public void addBoards(TextureRegion mBoxFaceTextureRegion, TextureRegion mBoxFaceTextureRegion1) {

        // Both boards sit at y = 0.5h, centred on 2.5 and 4.5 stackWidth using the unscaled
        // texture width.
        doska2 = new Sprite((float) (2.5 * stackWidth - mBoxFaceTextureRegion.getWidth() / 2), (float) (screenHeight * 0.5), mBoxFaceTextureRegion);
        handler.scaleSprite(doska2);
        scene.attachChild(doska2);
        body2 = PhysicsFactory.createBoxBody(this.world, doska2, BodyDef.BodyType.StaticBody, wallFixtureDef);

        doska3 = new Sprite((float) (4.5 * stackWidth - mBoxFaceTextureRegion.getWidth() / 2), (float) (screenHeight * 0.5), mBoxFaceTextureRegion);
        handler.scaleSprite(doska3);
        scene.attachChild(doska3);
        body3 = PhysicsFactory.createBoxBody(this.world, doska3, BodyDef.BodyType.StaticBody, wallFixtureDef);

    }

    /**
     * mInd is ignored here; both boards turn ROTATION_RIGHT.
     */
    @Override
    public void updateRight(int mInd){
        doska2.clearEntityModifiers();
        doska2.registerEntityModifier(getModRotate(ROTATION_RIGHT, body2, doska2));

        doska3.clearEntityModifiers();
        doska3.registerEntityModifier(getModRotate(ROTATION_RIGHT, body3, doska3));
    }

    /**
     * mInd is ignored here; both boards get getModBack together.
     */
    @Override
    public void stopTurn(int mInd) {
        doska2.clearEntityModifiers();
        doska2.registerEntityModifier(getModBack(body2, doska2));

        doska3.clearEntityModifiers();
        doska3.registerEntityModifier(getModBack(body3, doska3));
    }

    /**
     * As in updateRight, mInd has no effect; both boards turn ROTATION_LEFT.
     */
    @Override
    public void updateLeft(int mInd) {
        doska2.clearEntityModifiers();
        doska2.registerEntityModifier(getModRotate(ROTATION_LEFT, body2, doska2));
        doska3.clearEntityModifiers();
        doska3.registerEntityModifier(getModRotate(ROTATION_LEFT, body3, doska3));

    }

    public void addBall() {
        mFaceCount++;

        this.engine.runOnUpdateThread(new Runnable() {

            @Override
            public void run() {
                // Spawn x matches the boards' anchors: even counts at 2.5 stackWidth and odd
                // counts at 4.5 stackWidth. With stackWidth 60 that is x 150 or 270.
                Ball face = getBallForLevel(stakansCount, (int) (mFaceCount % 2 == 0 ? 2.5 * stackWidth : 4.5*stackWidth), getLevelNum(), getLevelTotal());
                // FIXTURE_DEF_JUMP replaces the FIXTURE_DEF used by Level1 and Level2.
                // checkCollision later sets this body's restitution to zero when it touches a cup.
                Body faceBody = PhysicsFactory.createCircleBody(world, face, BodyDef.BodyType.DynamicBody, Ballance.FIXTURE_DEF_JUMP);
                scene.attachChild(face);
                world.registerPhysicsConnector(new PhysicsConnector(face, faceBody, true, true));
                updateBallsLabel();
            }

        });

    }

    @Override
    public void addBalls() {
        if (hint == null){
            hint = new Runnable() {
                @Override
                public void run() {
                    if (mFaceCount < getBallsCountForLevel()) {
                        addBall();
                        // Delay = 5500 - 400*totalLevel while totalLevel is below 11. A totalLevel
                        // of 0 gives 5500 ms and 10 gives 1500 ms, then 11 or more drops straight
                        // to 500 ms.
                        mHandler.postDelayed(hint, totalLevel < 11 ? 5500-totalLevel*400 : 500);
                    }
                }
            };
            mHandler.post(hint);
        }
        else {
            // Repeat calls cancel the pending spawn and resume it 2000 ms later.
            mHandler.removeCallbacks(hint);
            mHandler.postDelayed(hint, 2000);
        }
    }

    @Override
    public int getBallsCollected() {
        // The target is 5*(totalLevel+1)-3. totalLevel 0 gives 2, so 1 ball yields 50; totalLevel
        // 2 gives a target of 12.
        return ballsCollected*100/(5*(totalLevel+1)-3);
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

        // All four containers are cleared, but only button1 and button12 get a view, so button2
        // and button22 end up empty.
        button1.removeAllViews();
        button12.removeAllViews();
        button2.removeAllViews();
        button22.removeAllViews();

        button1.addView(but);
        button12.addView(but2);
    }

    @Override
    public int getLevelNum() {
        // The level number passed to getBallForLevel for each spawned ball.
        return 3;
    }
}
