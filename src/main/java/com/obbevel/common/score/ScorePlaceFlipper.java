/*
 * Builds a header cell that flips between the current score and the world position taken from the
 * optimal records cache. initScoreHeader must run first because it creates the flipper and both
 * text views that updateScore and updateWorld use. It also starts a records fetch, but the
 * position it computes right away comes from whatever the cache already held. Later updateScore
 * calls pick up the loaded ranking.
 */
package com.obbevel.common.score;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obbevel.common.R;
import com.obbevel.common.activity.DataProvider;

/**
 * Used in games for score view.  
 *
 */
public class ScorePlaceFlipper {
	
	private ViewFlipper flipper;
	private TextView scoreView, worldPosition;
	public static final int TEXT_SIZE = 18;
	int lastPos = 0;
	
	private final Handler mHandler = new Handler();
	
	DataProvider provider = DataProvider.getInstance();
	
	public int scoreColor = Color.YELLOW, posColor = Color.GREEN;
		
	
	public void initScoreHeader(TableRow row, int score) {
		GlobalPositionServiceOptimal.updateRecords(provider.getGameName());	
		Context context = provider.getCommonHandler().getContext();
	    scoreView = new TextView(context);	
	    final String scoreStr = String.format(provider.getCommonHandler().getContext().getResources().getString(R.string.score), score);  
	    
	    
		flipper = new ViewFlipper(context);
		worldPosition = new TextView(context) {
			//runs when the flip animation ends
		    protected void onAnimationEnd() { 
		    	// The score view is recognised by the first three characters of the formatted
		    	// score text. That text must have at least three characters, and the position text
		    	// must not start with the same three.
		    	boolean endFlip = (( TextView ) flipper.getCurrentView()).getText().toString().startsWith(scoreStr.substring(0, 3));
		    	if(!endFlip) { //not the target view
		    		// After the position view appears, this flips back to the score view 1.5
		    		// seconds later; once the score view is current, flipping stops.
		    		mHandler.postDelayed(new Runnable() {
		    			public void run() {
		    				flipper.showNext();
		    			} }, 1500);
		    	}  else {
		    		flipper.stopFlipping();
		    	}
		    }
		 };
	   
		
		flipper.setInAnimation(AnimationUtils.loadAnimation(provider.getCommonHandler().getContext(), R.anim.push_up_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(provider.getCommonHandler().getContext(), R.anim.push_up_out));
			
		flipper.addView(scoreView);
		flipper.addView(worldPosition);
		
		
		
		scoreView.setGravity(Gravity.CENTER_HORIZONTAL);
		scoreView.setTextSize(TEXT_SIZE);
		scoreView.setTextColor(scoreColor);
		
		worldPosition.setGravity(Gravity.CENTER_HORIZONTAL);
		worldPosition.setTextSize(16);
		worldPosition.setTextColor(posColor);
		
		lastPos = GlobalPositionServiceOptimal.getWorldPosition(score);
		
		updateWorld(false);
	
		
		scoreView.setText(scoreStr);
	
		scoreView.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {				
				if(!flipper.isFlipping()) 					
					flipper.showNext();
			}
		});
		row.addView(flipper);
	}
	
	public void updateScore(final int score) {		
		final String scoreStr = String.format(provider.getCommonHandler().getContext().getResources().getString(R.string.score), score);  
		final int posWorld = GlobalPositionServiceOptimal.getWorldPosition(score);
		
		scoreView.setText(scoreStr);
		
		if (posWorld > 0) {
			// A position of 0, from an empty cache or a score of 0, leaves the previous position
			// text shown; an unchanged position does not flip again.
			if(lastPos == posWorld) return;			
			
			lastPos = posWorld;	
			updateWorld(true);		
			
		}
	}

	private void updateWorld(boolean flip) {
		// Positions above 100, including mapped values such as 200, use worlds_top; the others use
		// worlds_no, with "-" for 0.
		if(lastPos > 100) {
			worldPosition.setText(String.format(provider.getCommonHandler().getContext().getResources().getString(R.string.worlds_top),
				lastPos) + " ");
		} else
			worldPosition.setText(String.format(provider.getCommonHandler().getContext().getResources().getString(R.string.worlds_no),
				lastPos == 0 ? "-" : lastPos) + " ");		
		if(!flipper.isFlipping() && flip) 
			flipper.showNext();
	}

}
