/*
 * Swaps MainActivity's content container between the four radio-group pages: VideoCategoryFragment
 * (state 1), a prescription page (state 2), AttentionFragment (state 3) and TreadmillFragment
 * (state 6). Each fragment is created lazily once and then reused, and checking the page already
 * shown does nothing. activity.mark chooses the prescription variant and is passed to most pages
 * as the activityMark argument. When mark is 2, the exercise fragment also becomes
 * bikeDataReceiver, so BluetoothHandler and SensorReadRunnable feed it their readings.
 */
package com.selvilix.ledongymnasium;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.selvilix.ledonmobiledevice.R;
import com.selvilix.page.AttentionFragment;
import com.selvilix.page.PrescriptionFragment;
import com.selvilix.page.PrescriptionFragment2;
import com.selvilix.page.TreadmillFragment;
import com.selvilix.page.VideoCategoryFragment;
import com.selvilix.util.ProgressCallback;

class TabSwitchListener implements RadioGroup.OnCheckedChangeListener {

    /**
     * The page fields and the state value live on this activity; the listener keeps no state of
     * its own.
     */
    final MainActivity activity;

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == activity.touchButton.getId()) {
            // state records the page on screen, and comparing it first avoids committing a
            // transaction for the current page.
            if (activity.state != 1) {
                if (activity.mainFragment == null) {
                    activity.mainFragment = new VideoCategoryFragment();
                }
                activity.state = 1;
                FragmentTransaction transaction =
                        activity.getFragmentManager().beginTransaction();
                transaction.replace(R.id.layout_container,
                        activity.mainFragment);
                transaction.commit();
            }
        } else if (checkedId == activity.prescriptionButton.getId()) {
            if (activity.state != 2) {
                // Marks 0 and 2 share one PrescriptionFragment whose arguments are refreshed each
                // time. Mark 1 uses PrescriptionFragment2 with no arguments. Any other mark leaves
                // both the page and state unchanged.
                if (activity.mark == 0) {
                    if (activity.prescriptionFragment == null) {
                        activity.prescriptionFragment = new PrescriptionFragment();
                    }
                    activity.state = 2;
                    Bundle bundle = new Bundle();
                    bundle.putInt("activityMark", activity.mark);
                    activity.prescriptionFragment.setArguments(bundle);
                    FragmentTransaction transaction =
                            activity.getFragmentManager().beginTransaction();
                    transaction.replace(R.id.layout_container,
                            activity.prescriptionFragment);
                    transaction.commit();
                } else if (activity.mark == 1) {
                    if (activity.treadmillPrescriptionFragment == null) {
                        activity.treadmillPrescriptionFragment = new PrescriptionFragment2();
                    }
                    activity.state = 2;
                    FragmentTransaction transaction =
                            activity.getFragmentManager().beginTransaction();
                    transaction.replace(R.id.layout_container,
                            activity.treadmillPrescriptionFragment);
                    transaction.commit();
                }else if(activity.mark == 2) {
                    if (activity.prescriptionFragment == null) {
                        activity.prescriptionFragment = new PrescriptionFragment();
                    }
                    activity.state = 2;
                    Bundle bundle = new Bundle();
                    bundle.putInt("activityMark", activity.mark);
                    activity.prescriptionFragment.setArguments(bundle);
                    FragmentTransaction transaction =
                            activity.getFragmentManager().beginTransaction();
                    transaction.replace(R.id.layout_container,
                            activity.prescriptionFragment);
                    transaction.commit();
                }
            }
        } else if (checkedId == activity.attentionButton.getId()) {
            if (activity.state != 3) {
                if (activity.attentionFragment == null) {
                    activity.attentionFragment = new AttentionFragment();
                }
                activity.state = 3;
                Bundle bundle = new Bundle();
                bundle.putInt("activityMark", activity.mark);
                activity.attentionFragment.setArguments(bundle);
                FragmentTransaction transaction =
                        activity.getFragmentManager().beginTransaction();
                transaction.replace(R.id.layout_container,
                        activity.attentionFragment);
                transaction.commit();
            }
        } else if (checkedId == activity.deviceInfoButton.getId()) {
            if (activity.state != 6) {
                if (activity.exerciseFragment == null) {
                    activity.exerciseFragment = new TreadmillFragment();
                }
                // For mark 2, the fragment becomes the data receiver only if it implements
                // ProgressCallback; with other marks, bikeDataReceiver keeps whatever it held
                // before.
                if(activity.mark == 2) {
                    if(activity.exerciseFragment!=null) {
                        if(activity.exerciseFragment instanceof ProgressCallback) {
                            activity.bikeDataReceiver = (ProgressCallback) activity.exerciseFragment;
                        }
                    }
                }
                activity.state = 6;
                Bundle bundle = new Bundle();
                bundle.putInt("activityMark", activity.mark);
                // activityMark is refreshed on every switch, so the exercise fragment sees the
                // current mark.
                activity.exerciseFragment.setArguments(bundle);
                FragmentTransaction transaction =
                        activity.getFragmentManager().beginTransaction();
                transaction.replace(R.id.layout_container,
                        activity.exerciseFragment);
                transaction.commit();
            }
        }
    }

    TabSwitchListener(MainActivity activity) {
        this.activity = activity;
    }
}
