/*
 * Draws the manager's rectangle with the manager's paint onto whatever canvas it is handed; the
 * helper holds only the manager reference.
 */
package com.obbevel.ballance;

import android.graphics.Canvas;

class RectDrawHelper
  implements GameManager.DrawHelper
{
  final GameManager gameManager;
  
  RectDrawHelper(GameManager manager)
  {
    gameManager = manager;
  }
  
  @Override
  public void draw(Canvas canvas)
  {
    // Fetches the manager's rect and paint on every call, so later changes show.
    canvas.drawRect(GameManager.getRect(gameManager), 
      GameManager.getPaint(gameManager));
  }
}
