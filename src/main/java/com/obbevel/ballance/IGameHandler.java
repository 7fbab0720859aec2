/*
 * Declares the callbacks a game host offers to level code: sprite scaling, textures by ball color,
 * sounds, on-screen progress, dialogs and moving to the next level.
 */
package com.obbevel.ballance;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public interface IGameHandler {

    void scaleSprite(Sprite sprite);

    void checkEndLevel();

    TextureRegion getBallTexture(int color);

    void updateLevelBar();

    void playSound(int type);

    void updateBallsLeft();

    void finishLoadLevel(int nextLevel);

    TextureRegion getBonusBallTexture(int color);

    void showInfoDialog();

    void showPointGain(int x, int y, int count, int bonus);
}
