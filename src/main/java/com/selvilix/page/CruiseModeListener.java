/*
 * Keeps the cruise screen's selection in step with a radio group. When one of five item buttons is
 * checked, the listener stores that button's index in selectedVideo and shows the matching cover
 * and title. The buttons map in order to indexes 0 to 4, so videoCovers and videoTitles each need
 * at least five entries.
 */
package com.selvilix.page;

import android.widget.RadioGroup;

class CruiseModeListener implements RadioGroup.OnCheckedChangeListener {
		
	final CruiseActivity activity;
	
	CruiseModeListener(CruiseActivity activity){
		this.activity=activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup rg, int clickedId) {
		// A checked id that matches none of the five buttons changes nothing.
		if(clickedId==activity.itemBg1.getId()){
	            activity.selectedVideo=0;
	            activity.itemImage.setImageResource(activity.videoCovers[0]);
	            activity.itemIntroduce.setText(activity.videoTitles[0]);
		}else if(clickedId==activity.itemBg2.getId()){
				activity.selectedVideo=1;
				activity.itemImage.setImageResource(activity.videoCovers[1]);
				activity.itemIntroduce.setText(activity.videoTitles[1]);
		}else if(clickedId==activity.itemBg3.getId()){
				activity.selectedVideo=2;
				activity.itemImage.setImageResource(activity.videoCovers[2]);
				activity.itemIntroduce.setText(activity.videoTitles[2]);
		}else if(clickedId==activity.itemBg4.getId()){
				activity.selectedVideo=3;
				activity.itemImage.setImageResource(activity.videoCovers[3]);
				activity.itemIntroduce.setText(activity.videoTitles[3]);
		}else if(clickedId==activity.itemBg5.getId()){
				activity.selectedVideo=4;
				activity.itemImage.setImageResource(activity.videoCovers[4]);
				activity.itemIntroduce.setText(activity.videoTitles[4]);
		}
		
	}

}
