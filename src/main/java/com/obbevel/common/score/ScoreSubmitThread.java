/*
 * Runs the submit off the caller's thread and reports only its boolean outcome, as arg1 of one
 * message.
 */
package com.obbevel.common.score;

import android.os.Handler;
import android.os.Message;

/**
 * Thread for submitting a record to the score server. The handler gets a message with arg1 1 on
 * success, 0 otherwise.
 * @see ScoreService#submitRecord()
 *
 */
public class ScoreSubmitThread extends Thread {

	Handler mHandler;
	ScoreService service;

	public ScoreSubmitThread(Handler h, ScoreService service) {
		mHandler = h;
		this.service = service;
	}

	public void run() {
		// The message is bound to mHandler, so it is delivered on that handler's thread.
		Message msg = mHandler.obtainMessage();
		msg.arg1 = service.submitRecord() ? 1 : 0;
		mHandler.sendMessage(msg);
	}

}
