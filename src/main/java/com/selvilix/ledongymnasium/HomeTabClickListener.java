/*
 * Switches MainActivity's content container to the personal-center fragment, creating it once and
 * reusing it afterwards, and records state 4 so repeat clicks do nothing. It first closes the more
 * popup. When leaving one of the radio-group pages (states 1, 2, 3 or 6), it also checks
 * replaceButton and hides itemChoose.
 */
package com.selvilix.ledongymnasium;

import android.app.FragmentTransaction;
import android.view.View;

import com.selvilix.ledonmobiledevice.R;
import com.selvilix.page.PersonalCenterFragment;

class HomeTabClickListener implements View.OnClickListener {

    final MainActivity activity;

    HomeTabClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.moreWindow.isShowing()) {
            activity.moreWindow.dismiss();
        }
        // State 4 means this page is already shown, so no transaction is committed again.
        if (activity.state != 4) {
            if (activity.state == 1 || activity.state == 2 || activity.state == 3 || activity.state == 6) {
                activity.replaceButton.setChecked(true);
                if (activity.itemChoose.getVisibility() == View.VISIBLE) {
                    activity.itemChoose.setVisibility(View.INVISIBLE);
                }
            }
            activity.state = 4;
            if (activity.personalCenterFragment == null) {
                activity.personalCenterFragment = new PersonalCenterFragment();
            }
            FragmentTransaction transaction = activity.getFragmentManager()
                    .beginTransaction();
            transaction.replace(R.id.layout_container,
                    activity.personalCenterFragment);
            transaction.commit();
        }

    }
}
