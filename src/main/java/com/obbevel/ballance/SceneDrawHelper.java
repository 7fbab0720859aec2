/*
 * Forwards every draw request to the manager's static scene routine; the only state kept is the
 * manager reference given at construction.
 */
package com.obbevel.ballance;

import android.graphics.Canvas;

class SceneDrawHelper
  implements GameManager.DrawHelper
{
  final GameManager gameManager;
  
  SceneDrawHelper(GameManager manager)
  {
    gameManager = manager;
  }
  
  @Override
  public void draw(Canvas canvas)
  {
    // Hands drawing to the static scene routine, passing the captured manager explicitly.
    GameManager.drawScene(gameManager, canvas);
  }
}
