/*
 * Fills a notice page with one of three fixed text sets, chosen by the integer "activityMark"
 * argument: 0 fills all five lines, while 1 and 2 fill four lines and hide the fifth view.
 * onCreateView inflates the layout, reads the argument and then binds and fills the views. The
 * argument bundle must therefore be set before the fragment creates its view.
 */
package com.selvilix.page;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvilix.ledonmobiledevice.R;

public class AttentionFragment extends Fragment {

	private TextView attentionHeadline;
	private TextView attentionOne;
	private TextView attentionTwo;
	private TextView attentionThree;
	private TextView attentionFour;
	private TextView attentionFive;
	private int activityMark;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_attention, container, false);
		// getArguments() has to return a bundle here; if the "activityMark" key is absent, it
		// reads as 0 and selects the first text set.
		activityMark=getArguments().getInt("activityMark");
		bindViews(view);
		return view;
	}
	
	private void bindViews(View rootView){
	    attentionHeadline=(TextView)rootView.findViewById(R.id.attention_headline);
	    attentionOne=(TextView)rootView.findViewById(R.id.attention_one);
		attentionTwo=(TextView)rootView.findViewById(R.id.attention_two);
		attentionThree=(TextView)rootView.findViewById(R.id.attention_three);
		attentionFour=(TextView)rootView.findViewById(R.id.attention_four);
		attentionFive=(TextView)rootView.findViewById(R.id.attention_five);
		// Any mark other than 0, 1 or 2 leaves every view with the layout's own text, including
		// the fifth view.
		if(activityMark==0){
		    attentionHeadline.setText(R.string.attention_nodevice_headline);
			attentionOne.setText(R.string.attention_nodevice_first);
			attentionTwo.setText(R.string.attention_nodevice_two);
			attentionThree.setText(R.string.attention_nodevice_three);
			attentionFour.setText(R.string.attention_nodevice_four);
			attentionFive.setText(R.string.attention_nodevice_five);
		}else if(activityMark==1){
			attentionHeadline.setText(R.string.attention_treadmill_headline);
			attentionOne.setText(R.string.attention_treadmill_one);
			attentionTwo.setText(R.string.attention_treadmill_two);
			attentionThree.setText( R.string.attention_treadmill_three);
			attentionFour.setText(R.string.attention_treadmill_four);
			// GONE hides the fifth line and also frees its space, so the four remaining lines
			// close up.
			attentionFive.setVisibility(View.GONE);
		}else if(activityMark==2){
			attentionHeadline.setText(R.string.attention_exercisebike_headline);
			attentionOne.setText(R.string.attention_exercisebike_one);
			attentionTwo.setText(R.string.attention_exercisebike_two);
			attentionThree.setText(R.string.attention_exercisebike_three);
			attentionFour.setText( R.string.attention_exercisebike_four);
			attentionFive.setVisibility(View.GONE);
		}
	}

}
