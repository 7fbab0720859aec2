// Stand-in for the AndEngine game engine: the activity that a game extends.
package org.anddev.andengine.ui.activity;

import android.app.Activity;

public class BaseActivity extends Activity {
}
