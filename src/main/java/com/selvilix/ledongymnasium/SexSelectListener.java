/*
 * Maps the checked radio button to CompleteInfoActivity.gender, 0 for womanButton and 1 for
 * manButton, and the submit listener sends and signs that value. Any other id leaves gender
 * unchanged.
 */
package com.selvilix.ledongymnasium;

import android.widget.RadioGroup;

class SexSelectListener implements RadioGroup.OnCheckedChangeListener {

    final CompleteInfoActivity activity;

    SexSelectListener(CompleteInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int viewId) {
        if (viewId == activity.womanButton.getId()) {
            activity.gender = 0;
        } else if (viewId == activity.manButton.getId()) {
            activity.gender = 1;
        }
    }
}
