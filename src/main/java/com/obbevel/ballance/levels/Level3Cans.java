/*
 * Builds a playfield of three colored cans along the bottom and scores the balls that fall into
 * them. initBottom lays static wall lines and then calls initStakans, which defines one overlap
 * rectangle per can and registers a per-frame handler that passes each unchecked ball to
 * checkCollision. A ball of the can's color is scored through countCorrectBall and left resting in
 * the can, while a ball of the wrong color is removed. Both paths lead to checkEndGame, which
 * compares the registered physics connectors with the per-color tallies. resetLevelData clears
 * those tallies between levels.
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

abstract public class Level3Cans extends LevelX {
    /**
     * One seventh of the screen width; walls, cans and score popups are placed at multiples of it,
     * with the cans spanning 1–2, 3–4 and 5–6 units.
     */
    protected float stackWidth;
    protected int stakansCount = 3;
    /**
     * Each per-color tally adds the bonus of every ball kept in that can, and bonusBalls adds
     * bonus minus one, so the color sum minus bonusBalls equals the number of kept balls.
     */
    int redBalls = 0;
    int greenBalls = 0;
    int blueBalls = 0;
    int bonusBalls = 0;
    /**
     * Streak of consecutive correct balls; it raises the points of the next correct ball and drops
     * to zero on a wrong ball or a reset.
     */
    int lastCorrect = 0;

    public Level3Cans(IGameHandler handler, Handler mHandler, Engine engine, float screenWidth, float screenHeight, FixtureDef wallFixtureDef, PhysicsWorld mPhysicsWorld, Scene mScene) {
        super(handler, mHandler, engine, screenWidth, screenHeight, wallFixtureDef, mPhysicsWorld, mScene);
        stackWidth = screenWidth / 7f;
    }

    @Override
    public void resetLevelData(boolean toFirstLvl) {
        if (toFirstLvl) {
            // start level is 1
            totalLevel = 1;
            //obnulit score
            score = 0;
        }
        // Per-level counters are cleared on every call, unlike totalLevel and score.
        ballsCollected = 0;
        mFaceCount = 0;
        redBalls = 0;
        greenBalls = 0;
        blueBalls = 0;
        bonusBalls = 0;
        removeAllBalls(toFirstLvl);
        lastCorrect = 0;
    }

    protected void initBottom() {
        // outer left wall
        final Line bot = new Line(stackWidth, 0f, stackWidth, screenHeight - BOTTOM_HEIGHT);
        PhysicsFactory.createLineBody(world, bot, wallFixtureDef);

        // outer right wall
        final Line leftStart = new Line(screenWidth - stackWidth, 0f, screenWidth - stackWidth, screenHeight - BOTTOM_HEIGHT);
        PhysicsFactory.createLineBody(world, leftStart, wallFixtureDef);

        // Two peaked deflectors cover the gaps between the cans. For i = 1 the ridge rises
        // screenHeight/20 at 2.5 units and slopes down to 2 and 3 units, and for i = 2 it spans 4
        // to 5 units, so balls landing between cans roll into one of them.
        for (int i = 1; i < 3; i++) {
            final Line bumpLeft = new Line((i * 2 + 0.5f) * stackWidth, screenHeight - BOTTOM_HEIGHT - screenHeight / 20, i * 2 * stackWidth, screenHeight - BOTTOM_HEIGHT);
            PhysicsFactory.createLineBody(world, bumpLeft, wallFixtureDef);
            final Line bumpRight = new Line((i * 2 + 1) * stackWidth, screenHeight - BOTTOM_HEIGHT, (i * 2 + 0.5f) * stackWidth, screenHeight - BOTTOM_HEIGHT - screenHeight / 20);
            PhysicsFactory.createLineBody(world, bumpRight, wallFixtureDef);
        }
        // Each can is an open box: for i = 1 its walls stand at 1 and 2 units with a floor at
        // screenHeight - adHeightRelative, and i = 2 and 3 give the cans at 3–4 and 5–6 units.
        for (int i = 1; i < 4; i++) {
            final Line bottom3 = new Line((i * 2 - 1) * stackWidth, screenHeight - adHeightRelative, (i * 2 - 1) * stackWidth, screenHeight - BOTTOM_HEIGHT);
            PhysicsFactory.createLineBody(world, bottom3, wallFixtureDef);
            final Line bot1 = new Line(i * 2 * stackWidth, screenHeight - adHeightRelative, (i * 2 - 1) * stackWidth, screenHeight - adHeightRelative);
            PhysicsFactory.createLineBody(world, bot1, wallFixtureDef);
            final Line bottom2 = new Line(i * 2 * stackWidth, screenHeight - adHeightRelative, i * 2 * stackWidth, screenHeight - BOTTOM_HEIGHT);
            PhysicsFactory.createLineBody(world, bottom2, wallFixtureDef);
        }

        initStakans();
    }

    private void initStakans() {
        // collision areas of the three cans
        Rectangle red = new Rectangle(stackWidth, screenHeight - (float) (screenHeight / 2.7), stackWidth, BOTTOM_HEIGHT - adHeightRelative);
        // Each rectangle starts at the left wall of its can, is one unit wide and starts
        // screenHeight/2.7 above the bottom; the left-to-right order red, green, blue matches the
        // popup positions in countCorrectBall.
        Rectangle green = new Rectangle((stackWidth * 3), screenHeight - (float) (screenHeight / 2.7), stackWidth, BOTTOM_HEIGHT - adHeightRelative);
        Rectangle blue = new Rectangle((stackWidth * 5), screenHeight - (float) (screenHeight / 2.7), stackWidth, BOTTOM_HEIGHT - adHeightRelative);
        initCollisionCheck(red, green, blue);
    }

    private void initCollisionCheck(final Rectangle stakanRed, final Rectangle stakanGreen, final Rectangle stakanBlue) {
        collisionHandler = new IUpdateHandler() {
            public void onUpdate(float pSecondsElapsed) {
                try {
                    for (int i = 0; i < scene.getChildCount(); i++) {
                        if (scene.getChild(i) instanceof Ball) {
                            Ball face = (Ball) scene.getChild(i);
                            // Balls already kept in a can sit in skipCheck, so they are not scored
                            // again while they rest there.
                            if (skipCheck.contains(face)) {
                                continue;
                            }
                            int type = face.getType();
                            // A true result ends this frame's pass, so at most one ball is removed
                            // per frame and the others are checked on later frames.
                            if (checkCollision(stakanRed, face, type, Ball.RED)) return;
                            if (checkCollision(stakanGreen, face, type, Ball.GREEN)) return;
                            if (checkCollision(stakanBlue, face, type, Ball.BLUE)) return;

                        }
                    }
                } catch (Exception e) {
                    // An exception aborts only the current frame's pass; the handler stays
                    // registered and runs again next frame.
                    e.printStackTrace();
                }
            }

            public void reset() {

            }
        };
        scene.registerUpdateHandler(collisionHandler);
    }

    /**
     * Returns true only when the ball is removed, either because its color differs from the can or
     * because its can already counts more than five; a kept ball returns false so the scan goes
     * on.
     */
    protected boolean checkCollision(Rectangle stakan, Ball face, int faceType, int type) {
        if (stakan.collidesWith(face)) {
            if (faceType == type) {
                // Points and ballsCollected are credited before the capacity test, so a ball
                // rejected by a full can still scores.
                countCorrectBall(type, face.getBonus());
                boolean needCheck = true;
                if (type == Ball.BLUE) {
                    // The test uses the tally before adding, so a can at 5 still accepts a ball
                    // and, with bonus 3, rises to 8.
                    if (blueBalls > 5) {
                        removeBall(face, true);
                        return true;
                    }
                    blueBalls += face.getBonus();
                    bonusBalls += face.getBonus() - 1;
                    skipCheck.add(face);
                }
                if (type == Ball.RED) {
                    if (redBalls > 5) {
                        removeBall(face, true);
                        return true;
                    }
                    redBalls += face.getBonus();
                    bonusBalls += face.getBonus() - 1;

                    skipCheck.add(face);
                }
                if (type == Ball.GREEN) {
                    if (greenBalls > 5) {
                        removeBall(face, true);
                        return true;
                    }
                    greenBalls += face.getBonus();
                    bonusBalls += face.getBonus() - 1;
                    skipCheck.add(face);
                }
                // needCheck is never cleared, so every kept ball triggers an end check.
                if (needCheck){
                    checkEndGame();
                }

            } else {
                // The sound is posted to the Android handler, while the streak reset and removal
                // happen at once.
                mHandler.post(new Runnable() {
                    public void run() {
                        handler.playSound(INCORRECT_BALL);
                    }
                });
                lastCorrect = 0;
                removeBall(face, true);
                return true;
            }
        }
        return false;
    }

    protected void countCorrectBall(final int type, final int bonus) {
        ballsCollected += bonus;
        // Example: on totalLevel 2 with a streak of 3 and bonus 2, count is (3 + 2) * 2 = 10, and
        // the streak then becomes 4.
        final int count = (lastCorrect + totalLevel) * bonus;
        score += count;
        lastCorrect++;
        mHandler.post(new Runnable() {
            public void run() {
                // The popup x is the center of the matching can, at 1.5, 3.5 or 5.5 units; any
                // type other than red or green uses the blue can's center.
                int x = (int) (type == Ball.RED ? (stackWidth * 1.5) : type == Ball.GREEN ? (stackWidth * 3.5) : (stackWidth * 5.5));
                handler.showPointGain(x, (int) screenHeight - BOTTOM_HEIGHT - 50, count, bonus);
            }
        });
    }

    protected void removeBall(final Sprite face, final boolean checkEnd) {
        // The physics world and scene are changed inside a runnable on the engine's update thread,
        // not directly on the caller's thread.
        engine.runOnUpdateThread(new Runnable() {
            public void run() {
                try {
                    Body b = world.getPhysicsConnectorManager().findBodyByShape(face);
                    PhysicsConnector facePhysicsConnector = world.getPhysicsConnectorManager().findPhysicsConnectorByShape(face);
                    // The connector is unregistered before the body is destroyed, and the sprite
                    // is detached last, which drops it from the scene scan.
                    world.unregisterPhysicsConnector(facePhysicsConnector);
                    if (b != null) {
                        world.destroyBody(b);
                    }
                    scene.detachChild(face);
                } catch (Exception e) {
                    // failures while removing the ball are ignored
                }
                // The end check runs even if removal threw, and it runs after the connector count
                // has dropped.
                if (checkEnd) {
                    checkEndGame();
                }
            }
        });
    }

    public void checkEndGame() {
        // Ends the level when the connector count equals the number of kept balls and all balls
        // for the level have been spawned. For example, four kept balls with bonuses 1, 1, 2 and 3
        // give tallies of 7 minus bonusBalls 3, which is 4 and matches 4 connectors.
        if (world.getPhysicsConnectorManager().size() == (redBalls + greenBalls + blueBalls - bonusBalls) && mFaceCount >= getBallsCountForLevel()) {
            mHandler.post(new Runnable() {
                public void run() {
                    handler.checkEndLevel();
                }
            });
        }
    }
}
