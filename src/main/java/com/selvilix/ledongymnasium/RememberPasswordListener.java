/*
 * Copies the checkbox state into LoginActivity.rememberAllowed, which LoginCallback consults only
 * when auto-login is off.
 */
package com.selvilix.ledongymnasium;

import android.widget.CompoundButton;

class RememberPasswordListener implements CompoundButton.OnCheckedChangeListener {

    final LoginActivity activity;

    RememberPasswordListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.rememberAllowed = isChecked;
    }

}
