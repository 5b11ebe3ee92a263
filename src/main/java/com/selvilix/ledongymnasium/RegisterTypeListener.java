/*
 * Switches RegisterActivity between phone and username registration when the radio choice changes.
 * Phone mode shows the verification-code row, hides replaceItem and limits the main field to
 * digits. Username mode does the reverse and allows free text. Both branches update phoneMode and
 * clear the typed fields, so no value entered in one mode carries over to the other.
 */
package com.selvilix.ledongymnasium;

import android.text.InputType;
import android.view.View;
import android.widget.RadioGroup;

import com.selvilix.ledonmobiledevice.R;

class RegisterTypeListener implements RadioGroup.OnCheckedChangeListener {
	private final RegisterActivity activity;
	
	RegisterTypeListener(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (activity.phoneRadio.getId() == checkedId) {
			if (activity.authcodeChoose.getVisibility() == View.GONE)
				activity.authcodeChoose.setVisibility(View.VISIBLE);
			if (activity.replaceItem.getVisibility() == View.VISIBLE)
				activity.replaceItem.setVisibility(View.GONE);
			
			activity.phoneMode = true;
			
			// The field is cleared before its input type changes, so text left from username mode
			// never sits in a number-only field.
			activity.phoneEdit.setText(null);
			activity.phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			activity.passwordEdit.setText(null);
			activity.confirmPasswordEdit.setText(null);
			activity.phoneEdit.setHint(R.string.phone_for_register);
		} else if (activity.usernameRadio.getId() == checkedId) {
			if (activity.authcodeChoose.getVisibility() == View.VISIBLE)
				activity.authcodeChoose.setVisibility(View.GONE);
			if (activity.replaceItem.getVisibility() == View.GONE)
				activity.replaceItem.setVisibility(View.VISIBLE);
			
			activity.phoneMode = false;
			
			activity.phoneEdit.setText(null);
			activity.phoneEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			activity.authCodeEdit.setText(null);
			activity.passwordEdit.setText(null);
			activity.confirmPasswordEdit.setText(null);
			activity.phoneEdit.setHint(R.string.username_for_register);
		}
	}
}
