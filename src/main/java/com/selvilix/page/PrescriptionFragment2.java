/*
 * Builds the treadmill prescription screen. It inflates the layout, looks up its views, reads the
 * stored sex setting and hands the option group to a BirthdayPlanListener built around this
 * fragment. Checking the ready option last lets that listener handle the initial selection, so the
 * screen opens on the ready option.
 */
package com.selvilix.page;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selvilix.ledonmobiledevice.R;
import com.selvilix.util.PreferenceHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class PrescriptionFragment2 extends Fragment {
    /**
     * The listener receives this fragment itself, so it can reach every package-private field
     * here, views and numbers alike. The numeric fields start at zero and this class never sets
     * them.
     */
    double bmi;
    Calendar calendar;
    TextView distanceView;
    LinearLayout dataLayout;
    int age;
    ScrollView readyScrollView;
    int targetHeartRate;
    int sex;
    double heightMeter;
    PreferenceHelper settings;
    TextView timeView;
    TextView heartbeatView;
    RadioButton readyButton;
    private RadioGroup chooseGroup;
    RadioButton warmUpButton;
    RadioButton middleRunButton;
    RadioButton walkingButton;
    TextView speedView;
    DecimalFormat oneDecimalFormat;
    TextView prescriptionDescribe;
    String bodyType;
    int totalMetres;
    int totalMinutes;
    double weightNum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.treadmill_prescription, container, false);
        // Views are looked up on the freshly inflated view before it is returned, so the fields
        // are set before the fragment is shown.
        this.initViews(view);
        return view;
    }

    private void initViews(View view) {
        this.calendar = Calendar.getInstance();
        this.settings = new PreferenceHelper(this.getActivity());
        // Locale.US fixes the decimal point, so 7.5 prints as "7.5" rather than "7,5" on a device
        // that uses a comma locale.
        this.oneDecimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        this.prescriptionDescribe = (TextView) view.findViewById(R.id.tprescription_describe);
        this.dataLayout = (LinearLayout) view.findViewById(R.id.tprescription_data);
        this.readyScrollView = (ScrollView) view.findViewById(R.id.tprescription_readyDescribe);
        this.chooseGroup = (RadioGroup) view.findViewById(R.id.tprescription_choose);
        this.readyButton = (RadioButton) view.findViewById(R.id.tprescription_ready);
        this.warmUpButton = (RadioButton) view.findViewById(R.id.tprescription_warmUp);
        this.middleRunButton = (RadioButton) view.findViewById(R.id.tprescription_middleRun);
        this.walkingButton = (RadioButton) view.findViewById(R.id.tprescription_walking);
        this.timeView = (TextView) view.findViewById(R.id.tprescription_time_data);
        this.distanceView = (TextView) view.findViewById(R.id.tprescription_distance_data);
        this.speedView = (TextView) view.findViewById(R.id.tprescription_speed_data);
        this.heartbeatView = (TextView) view.findViewById(R.id.tprescription_heartbeat_data);
        this.sex = this.settings.getInt("sex");
        // The listener is attached before readyButton is checked; in the other order, the initial
        // check would never reach it. If the layout already checks readyButton, setChecked(true)
        // changes nothing and the listener is not called.
        this.chooseGroup.setOnCheckedChangeListener(new BirthdayPlanListener(this));
        this.readyButton.setChecked(true);
    }
}
