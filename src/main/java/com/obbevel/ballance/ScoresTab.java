/*
 * Shows a fullscreen tabbed screen with a single "classic" tab labelled from a string resource.
 * The tab host calls createTabContent to build that tab's score list, passing the tag and this
 * install's stored identifier from SavesHandler.
 */
package com.obbevel.ballance;

import android.app.TabActivity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;

import com.obbevel.common.score.ScoreListView;

public class ScoresTab extends TabActivity implements TabContentFactory {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        TabHost tabHost = getTabHost();

		TabSpec classic = tabHost.newTabSpec(
				"classic").setIndicator(getResources().getString(R.string.top_ten))
				.setContent(this);

		tabHost.addTab(classic);

		// Sets the first tab indicator to 60 pixels tall, which can only run after addTab has
		// created that child view.
		tabHost.getTabWidget().getChildAt(0).getLayoutParams().height = 60;
	}

	@Override
	public View createTabContent(String tag) {
        SavesHandler saves = new SavesHandler(this);
        return new ScoreListView(this, "ballance", tag, saves.getDeviceId());
    }
}
