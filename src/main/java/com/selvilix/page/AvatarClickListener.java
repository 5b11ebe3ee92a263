/*
 * Shows the fragment's avatar picker popup when the bound view is tapped.
 */
package com.selvilix.page;

import android.view.Gravity;
import android.view.View;

import com.selvilix.ledonmobiledevice.R;

class AvatarClickListener implements View.OnClickListener {

	final PersonalCenterFragment outerComponent;

	AvatarClickListener(PersonalCenterFragment outerComponent) {
		this.outerComponent = outerComponent;
	}

	@Override
	public void onClick(View v) {
		// The popup is centred over the activity's main layout, so this must run after initViews
		// has created avatarPopup.
		outerComponent.avatarPopup.showAtLocation((View) outerComponent.getActivity().findViewById(R.id.personalcenter_main), Gravity.CENTER, 0, 0);
	}
}
