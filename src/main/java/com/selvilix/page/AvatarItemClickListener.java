/*
 * Applies the avatar picked in the popup grid to the fragment's image and stored index, then
 * closes the popup.
 */
package com.selvilix.page;

import android.view.View;
import android.widget.AdapterView;

class AvatarItemClickListener implements android.widget.AdapterView.OnItemClickListener {

	final PersonalCenterFragment outerComponent;

	AvatarItemClickListener(PersonalCenterFragment outerComponent) {
		this.outerComponent = outerComponent;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Position indexes avatarIds directly because the grid items were built from that array in
		// the same order.
		outerComponent.avatarImage.setImageResource(outerComponent.avatarIds[position]);
		outerComponent.headImageIndex = position;

		if (outerComponent.avatarPopup.isShowing()) {
			outerComponent.avatarPopup.dismiss();
		}
	}
}
