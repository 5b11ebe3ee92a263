/*
 * Keeps the fragment's sex field in step with the radio group: man sets 1, woman sets 0, and any
 * other id, such as -1 for a cleared group, leaves it unchanged.
 */
package com.selvilix.page;

import android.widget.RadioGroup;

class SexCheckedListener implements RadioGroup.OnCheckedChangeListener {

	final PersonalCenterFragment outerComponent;

	SexCheckedListener(PersonalCenterFragment outerComponent) {
		this.outerComponent = outerComponent;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == outerComponent.manRadio.getId()) {
			outerComponent.sex = 1;
		} else if (checkedId == outerComponent.womanRadio.getId()) {
			outerComponent.sex = 0;
		}
	}
}
