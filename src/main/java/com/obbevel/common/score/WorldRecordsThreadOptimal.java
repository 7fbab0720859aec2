package com.obbevel.common.score;

import android.os.Handler;
import android.os.Message;

import org.w3c.dom.Document;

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
			final Document result = ScoreService.getOptimalRecords(gameName);		
			msg.obj = result;
			
		} catch (Exception e) {
			msg.arg1 = 0;
		}
		
		mHandler.sendMessage(msg);
	}

}
