/*
 * Shows a full-screen tab host with one tab, labelled from the top_ten string resource. The
 * activity is its own content factory, so the tab's view is built in createTabContent from the
 * game name, the tag and the device id read from SavesHandler.
 */
package com.obbevel.common.activity.base;

import android.app.TabActivity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.obbevel.common.R;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.score.ScoreListView;

public class SingleScoresTab extends TabActivity implements TabHost.TabContentFactory {
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);

    	TabHost tabHost = getTabHost();

        TabSpec classicSpec = tabHost.newTabSpec("classic");
        // setting Title for the Tab
        classicSpec.setIndicator(getResources().getString(R.string.top_ten));
        // Passing this makes the host call createTabContent with the tag "classic", which is
        // passed on to ScoreListView.
        classicSpec.setContent(this);
        tabHost.addTab(classicSpec);
        
  	  	// getChildAt(0) only exists after addTab, so this height override of 60 pixels must stay
  	  	// after the tab is added.
  	  	tabHost.getTabWidget().getChildAt(0).getLayoutParams().height = 60;
    }

	@Override
	public View createTabContent(String tag) {
		DataProvider provider = DataProvider.getInstance();
		SavesHandler saves = new SavesHandler(provider.getCommonHandler().getContext(), provider.getGameName());
		return new ScoreListView(this, provider.getGameName(), tag, saves.getDeviceId());
	}
}
