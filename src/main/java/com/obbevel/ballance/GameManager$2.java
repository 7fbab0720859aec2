package com.obbevel.ballance;

import android.graphics.Canvas;

class GameManager$2
  implements GameManager.DrawHelper
{
  final GameManager gameManager;
  
  GameManager$2(GameManager manager)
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
