/*
 * Base Android activity that gives the game its shared back-key confirmation, options menu and
 * sub-activity result handling. It relies on start() to begin a game and on showRecords() for
 * global scores. Menu choices lead to a new game, score dialogs, settings, help, about, a browser
 * page or finish, and onActivityResult either restarts play or closes the activity.
 */
package com.obbevel.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.obbevel.common.activity.base.Settings;
import com.obbevel.common.activity.base.SettingsTab;
import com.obbevel.common.ad.AdHandler;
import com.obbevel.common.dialogs.DialogsHandler;
import com.obbevel.common.menu.CommonMenu;
import com.obbevel.common.record.RecordHandler;
import com.obbevel.common.saves.SavesHandler;

public abstract class ObbevelActivity extends Activity implements IGameHandler{

	public static final String TAG = "TestGame";
	public static final int GAME_MODE_CLASSIC = 100;
	public static final int GAME_MODE_TIME = 101;

	public static final int DIALOG_HELP = 200;
	public static final int TEXT_SIZE = 18;

	/**
	 * Starts null and has to be assigned before the settings menu item is chosen, since that
	 * branch reads heightPixels.
	 */
	protected DisplayMetrics displayMetrics = null;

	protected SavesHandler saves;
	protected AdHandler adHandler;
	/**
	 * Has to be assigned before the high-score menu item is used.
	 */
	protected RecordHandler recordHandler;
	
	

	/**
	 * Back always returns true, consuming the key, so the activity closes only when Yes calls
	 * finish; No just dismisses the dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.quit)
					.setMessage(R.string.really_quit)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).setNegativeButton(R.string.no, null).show();
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		CommonMenu.buildGameMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;
		
		// Any id other than CommonMenu's returns false, so the default handling applies.
		switch (item.getItemId()) {
		
		case CommonMenu.MENU_NEW_GAME:
			start();
			res = true;
			break;
		case CommonMenu.MENU_HIGHSCORES:
			recordHandler.showHighScoreDialog(GAME_MODE_CLASSIC);
			res = true;
			break;
		case CommonMenu.MENU_GLOBAL_SCORES:
			showRecords("classic", false);
			res = true;
			break;
		case CommonMenu.MENU_SETTINGS:
			// Screens 320 px high or less get the tabbed settings screen; both are launched with
			// request code 3.
			if(displayMetrics.heightPixels <= 320) {
				startActivityForResult(new Intent(getBaseContext(), SettingsTab.class), 3);
			}else {
				startActivityForResult(new Intent(getBaseContext(), Settings.class), 3);
			}
			
			res = true;
			break;
		case CommonMenu.MENU_HELP:
			showDialog(ObbevelActivity.DIALOG_HELP);
			res = true;
			break;
		case CommonMenu.MENU_ABOUT:
			DialogsHandler.showAboutDialog(this);
			res = true;
			break;
		case CommonMenu.MENU_MORE_GAMES:
			// Opens the page in whichever app handles ACTION_VIEW.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://moregames.example/?tag=android"));  
			startActivity(browserIntent); 
			res = true;
			break;
		case CommonMenu.MENU_QUIT:
			finish();
			res = true;
			break;
		}
		
		return res;
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 0 closes the activity on result code 0 (RESULT_CANCELED) and otherwise starts a
        // game; request 2 always starts a game; any other code, including the settings request 3,
        // does nothing.
        switch (requestCode) {
        case 0:
        	if (resultCode == 0) {
        		finish();
        	} else {
        		start();
        	}
        	break;
            case 2:
            	start();
            	break;
        }
    }
}
