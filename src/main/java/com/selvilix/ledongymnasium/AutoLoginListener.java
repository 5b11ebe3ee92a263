/*
 * Copies each change of the checkbox into LoginActivity.autoLoginAllowed, which LoginCallback
 * later reads to decide which login preference to store.
 */
package com.selvilix.ledongymnasium;

import android.widget.CompoundButton;

class AutoLoginListener implements CompoundButton.OnCheckedChangeListener {
    final LoginActivity activity;

    AutoLoginListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.autoLoginAllowed = isChecked;
    }

}
