/*
 * Fetches the optimal records on its own thread and always posts exactly one message to the given
 * Handler, carrying either the document or a null obj.
 */
package com.obbevel.common.score;

import android.os.Handler;
import android.os.Message;

/**
 * Thread for loading optimal world scores for a game from the score server
 * @see GlobalPositionServiceOptimal
 *
 */
public class WorldRecordsThreadOptimal extends Thread {
	
	Handler mHandler; 
	String gameName;
	
	
	public WorldRecordsThreadOptimal(Handler h, String gameName) {
		mHandler = h;
		this.gameName = gameName;
	}
	
	public void run() {
		Message msg = mHandler.obtainMessage();
		try {
			msg.obj = ScoreService.getOptimalRecords(gameName);
			
		} catch (Exception e) {
			// obj stays null here, which the handler reads as a failed load.
			msg.arg1 = 0;
		}
		
		mHandler.sendMessage(msg);
	}

}
