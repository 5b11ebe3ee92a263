/*
 * Controls a treadmill over the BikeConnector link and shows its live readings; when activityMark
 * is 2, it shows exercise-bike readings from the ProgressCallback methods instead. Its
 * package-private flags are shared with the helper Runnables, all of which are posted on one
 * Handler. Checking the start box starts the keep-alive frames and status polling, and holding a
 * step button repeats adjustSpeed. Unchecking makes the next frame the stop frame, which clears
 * running and so ends every loop on its next run.
 */
package com.selvilix.page;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvitix.ble.BikeConnector;
import com.selvilix.customview.BarChart;
import com.selvilix.customview.CyclingDashBoardView;
import com.selvilix.customview.TreadmillDashBoardView;
import com.selvilix.ledonmobiledevice.R;
import com.selvilix.util.ProgressCallback;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class TreadmillFragment extends Fragment implements View.OnTouchListener, ProgressCallback {
    TextView timeView;
    /**
     * Period in ms of the keep-alive and polling loops, and also the delay before the first poll.
     */
    static int shortDelay = 200;
    TextView calorieView;
    TextView distanceView;
    /**
     * Period in ms between repeated steps while a button is held. For example, a one-second hold
     * gives steps at 0, 150, ... 900 ms, seven in all.
     */
    static int repeatDelay = 150;
    TextView gradientView;
    TextView heartRateView;
    /**
     * Set when the start box is checked while connected, and cleared when the stop frame is built;
     * every loop and onTouch require it.
     */
    boolean running;

    private TextView gradientOrTimeLabel;
    private CyclingDashBoardView cyclingDashBoard;
    private LinearLayout treadmillDataLayout;
    private LinearLayout bikeDataLayout;
    private TextView bikeHeartRateView;
    private LinearLayout changeDataLayout;
    private ImageView addSpeedButton;
    private ImageView reduceSpeedButton;
    private CheckBox startCheckBox;
    private ImageView addGradientButton;
    private ImageView reduceGradientButton;
    private BarChart barChart;

    Runnable speedUpTask = new SpeedUpTask(this);

    Runnable speedDownTask = new SpeedDownTask(this);

    Runnable gradientUpTask = new GradientUpTask(this);

    Runnable gradientDownTask = new GradientDownTask(this);

    Runnable keepAliveTask = new KeepAliveTask(this);

    Runnable dataPollTask = new DataPollTask(this);
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL; each repeating step task
     * checks it at the start of every run.
     */
    boolean touchHeld;

    Runnable boundaryResetTask = new BoundaryResetTask(this);
    /**
     * True at creation and set again on each start, so the first keep-alive frame is the init
     * frame.
     */
    boolean needsInitCommand = true;
    /**
     * The no-argument constructor binds this handler to the Looper of the thread that creates the
     * fragment. All loops, steps and the blocking send in sendControlFrame run on that thread.
     */
    Handler handler = new Handler();
    /**
     * Cleared while a boundary toast is showing and restored 5000 ms later by boundaryResetTask.
     * Holding a button at a limit therefore gives one toast, not one per step.
     */
    boolean boundaryAlertReady = true;
    /**
     * A value of 1 keeps the treadmill views and 2 keeps the bike views; 0 or any other value
     * hides nothing.
     */
    private int activityMark;
    TreadmillDashBoardView treadmillDashBoard;
    /**
     * Mirrors the start box for sendControlFrame: true selects the start frame and false selects
     * the stop frame.
     */
    boolean startChecked;
    boolean resetSpeedPending;
    DecimalFormat speedFormat;
    DecimalFormat distanceFormat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_treadmillorbike, container, false);
        // getArguments() must return a bundle; a missing "activityMark" key reads as 0.
        this.activityMark = getArguments().getInt("activityMark");
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        // Locale.US gives a decimal point, which Float.parseFloat in DataPollTask needs; a comma
        // locale would make that parse throw.
        this.speedFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        this.distanceFormat = new DecimalFormat("0.00");

        this.treadmillDashBoard = (TreadmillDashBoardView) view.findViewById(R.id.treadmilldashBoardView);
        this.cyclingDashBoard = (CyclingDashBoardView) view.findViewById(R.id.cyclingDashBoardView);
        this.gradientOrTimeLabel = (TextView) view.findViewById(R.id.device_gradientOrTime);
        this.gradientView = (TextView) view.findViewById(R.id.data_gradientOrSpeed);
        this.distanceView = (TextView) view.findViewById(R.id.data_distance);
        this.calorieView = (TextView) view.findViewById(R.id.data_calorie);
        this.treadmillDataLayout = (LinearLayout) view.findViewById(R.id.treadmill_device_data);
        this.timeView = (TextView) view.findViewById(R.id.treadmill_data_time);
        this.heartRateView = (TextView) view.findViewById(R.id.treadmill_data_heartbeat);
        this.bikeDataLayout = (LinearLayout) view.findViewById(R.id.exerciseBike_device_data);
        this.bikeHeartRateView = (TextView) view.findViewById(R.id.exerciseBike_data_heartbeat);
        this.changeDataLayout = (LinearLayout) view.findViewById(R.id.treadmill_changeData);
        this.addSpeedButton = (ImageView) view.findViewById(R.id.treadmill_add_speed);
        this.addSpeedButton.setOnTouchListener(this);
        this.reduceSpeedButton = (ImageView) view.findViewById(R.id.treadmill_reduce_speed);
        this.reduceSpeedButton.setOnTouchListener(this);
        this.startCheckBox = (CheckBox) view.findViewById(R.id.treadmill_startUp);
        this.addGradientButton = (ImageView) view.findViewById(R.id.treadmill_add_gradient);
        this.addGradientButton.setOnTouchListener(this);
        this.reduceGradientButton = (ImageView) view.findViewById(R.id.treadmill_reduce_gradient);
        this.reduceGradientButton.setOnTouchListener(this);
        this.barChart = (BarChart) view.findViewById(R.id.barChart);
        this.startCheckBox.setOnCheckedChangeListener(new StartCheckListener(this));
        // Treadmill mode hides the bike dashboard, the bike data and the bar chart, and labels the
        // shared value as gradient.
        if (this.activityMark == 1) {
            this.cyclingDashBoard.setVisibility(View.GONE);
            this.gradientOrTimeLabel.setText(R.string.device_data_gradient);
            this.bikeDataLayout.setVisibility(View.INVISIBLE);
            this.barChart.setVisibility(View.GONE);
        } else if (this.activityMark == 2) {
            this.treadmillDashBoard.setVisibility(View.GONE);
            this.gradientOrTimeLabel.setText(R.string.video_data_time);
            this.treadmillDataLayout.setVisibility(View.INVISIBLE);
            this.changeDataLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Outside a connected, running session, the touch is not consumed and no task is posted.
        if (BikeConnector.isConnected() && this.running) {
            // One touchHeld flag serves all four buttons.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!this.touchHeld) {
                    this.touchHeld = true;
                }
                // The posted task runs its first step as soon as the handler reaches it, then
                // reposts itself while touchHeld stays true.
                if (v.getId() == this.addSpeedButton.getId()) {
                    this.handler.post(this.speedUpTask);
                    return true;
                } else if (v.getId() == this.reduceSpeedButton.getId()) {
                    this.handler.post(this.speedDownTask);
                    return true;
                } else if (v.getId() == this.addGradientButton.getId()) {
                    this.handler.post(this.gradientUpTask);
                    return true;
                } else if (v.getId() == this.reduceGradientButton.getId()) {
                    this.handler.post(this.gradientDownTask);
                    return true;
                }
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (this.touchHeld) {
                    this.touchHeld = false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one 20-byte frame, chosen by priority: init while needsInitCommand, then reset while
     * resetSpeedPending, then start while startChecked, otherwise stop. In the fixed frames, byte
     * 18 already equals the sum of bytes 2 to 17 (1, 1 and 0).
     */
    final void sendControlFrame() {
        byte[] data;
        if (this.needsInitCommand) {
            data = new byte[20];

            data[0] = (byte) -86;
            data[1] = (byte) 6;
            data[2] = (byte) 1;
            data[18] = (byte) 1;
            data[19] = (byte) -69;
        } else if (this.resetSpeedPending) {
            data = new byte[20];

            data[0] = (byte) -86;
            data[1] = (byte) 5;
            data[3] = (byte) 1;
            data[5] = (byte) 8;
            data[7] = (byte) 0;
            data[19] = (byte) -69;
            byte total = (byte) 0;
            // Sums bytes 2 to 17 with byte wraparound, that is, modulo 256; here 1 + 8 = 9 goes
            // into byte 18.
            for (int i = 2; i < data.length - 2; i++) {
                total = (byte) (data[i] + total);
            }
            data[18] = total;
            // Cleared so the reset frame goes out once per zero reading; DataPollTask sets it
            // again if the speed still reads zero.
            this.resetSpeedPending = false;
        } else if (this.startChecked) {
            data = new byte[20];

            data[0] = (byte) -86;
            data[1] = (byte) 5;
            data[19] = (byte) -69;
        } else {
            data = new byte[20];

            data[0] = (byte) -86;
            data[1] = (byte) 6;
            data[3] = (byte) 1;
            data[18] = (byte) 1;
            data[19] = (byte) -69;
            if (this.running) {
                this.running = false;
            }
        }
        // Retries until sendData accepts the frame or the link is lost, holding the handler's
        // thread until then.
        while (!BikeConnector.sendData(data) && BikeConnector.isConnected()) {
        }

    }

    // step: 1 / -1 changes the speed, 2 / -2 changes the gradient
    void adjustSpeed(int step) {
        // Both a link and a running session are required; otherwise only a toast is shown and
        // nothing is sent.
        if (BikeConnector.isConnected()) {
            if (this.running) {
                byte gradient;
                byte speed;
                boolean changed;
                if (step != 2 && step != -2) {
                    // The unchanged half of the frame is reread from the display. gradientView
                    // must hold an integer followed by "°", as DataPollTask writes it, or parseInt
                    // throws.
                    gradient = (byte) Integer.parseInt(this.gradientView.getText().toString().replace("°", ""));
                    // Truncates to tenths: for example, 5.0 gives 50, and step 1 then sends 51,
                    // that is 5.1.
                    int speedTenths = (int) (this.treadmillDashBoard.getSpeed() * 10.0f);
                    if (step == 1) {
                        // The upper limit of 160 matches DataPollTask's 16.0 cap. At the limit
                        // nothing is sent, and the boundary toast path runs instead.
                        if (speedTenths == 160) {
                            speed = 0;
                            changed = false;
                        } else {
                            speedTenths++;
                            speed = (byte) speedTenths;
                            changed = true;
                        }
                    } else if (step == -1) {
                        // Lower limit 8, which is 0.8; a lower reading is not stepped down either.
                        if (speedTenths <= 8) {
                            speed = 0;
                            changed = false;
                        } else {
                            speedTenths--;
                            speed = (byte) speedTenths;
                            changed = true;
                        }
                    } else {
                        speed = 0;
                        changed = true;
                    }
                } else if (step != 1 && step != -1) {
                    // Gradient steps resend the current speed; for example, 6.0 on the dashboard
                    // goes out as 60.
                    speed = (byte) (int) (this.treadmillDashBoard.getSpeed() * 10.0f);
                    int gradientValue = Integer.parseInt(this.gradientView.getText().toString().replace("°", ""));
                    if (step == 2) {
                        // The gradient range is 0 to 12; "5°" with step 2 sends 6.
                        if (gradientValue == 12) {
                            changed = false;
                            gradient = 0;
                        } else {
                            gradientValue++;
                            gradient = (byte) gradientValue;
                            changed = true;
                        }
                    } else if (step == -2) {
                        if (gradientValue == 0) {
                            changed = false;
                            gradient = 0;
                        } else {
                            gradientValue--;
                            gradient = (byte) gradientValue;
                            changed = true;
                        }
                    } else {
                        changed = true;
                        gradient = 0;
                    }
                } else {
                    changed = true;
                    gradient = 0;
                    speed = 0;
                }
                // A changed value is sent once, and the result of sendData is not checked. For
                // example, speed 51 with gradient 5 gives a checksum of 1 + 51 + 5 = 57.
                if (changed) {
                    // speed in tenths at [5], gradient at [7], checksum of bytes 2..17 at [18]
                    byte[] data = new byte[20];
                    data[0] = (byte) -86;
                    data[1] = (byte) 6;
                    data[3] = (byte) 1;
                    data[5] = speed;
                    data[7] = gradient;
                    data[19] = (byte) -69;
                    byte total = (byte) 0;
                    for (int i = 2; i < data.length - 2; i++) {
                        total = (byte) (data[i] + total);
                    }
                    data[18] = total;
                    BikeConnector.sendData(data);
                    return;
                }
                if (this.boundaryAlertReady) {
                    this.boundaryAlertReady = false;
                    showToast("当前数值已达到边界值");
                    this.handler.postDelayed(this.boundaryResetTask, 5000L);
                }
            } else {
                showToast("当前并未控制跑步机");
            }
        } else {
            showToast("蓝牙尚未连接");
        }
    }

    /**
     * Does nothing until initViews has found all five target views. Heart rate is written as a
     * bare number, without a unit.
     */
    @Override
    public void onReadings(float speed, String time, String distance, String calories, int heartRate) {
        if (this.cyclingDashBoard != null && this.gradientView != null && this.distanceView != null && this.calorieView != null && this.bikeHeartRateView != null) {
            this.cyclingDashBoard.setSpeed(speed);
            this.gradientView.setText(time);
            this.distanceView.setText(new StringBuilder(String.valueOf(distance)).append("km").toString());
            this.calorieView.setText(new StringBuilder(String.valueOf(calories)).append("Cal").toString());
            this.bikeHeartRateView.setText(new StringBuilder(String.valueOf(heartRate)).toString());
        }
    }

    @Override
    public void onProgress(float[] speeds) {
        if (this.barChart != null) {
            this.barChart.setActualSpeed(speeds);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unchecking selects the stop frame, which is sent now, before the activity closes the
        // link; it clears running and ends the loops.
        if (this.startCheckBox.isChecked()) {
            this.startCheckBox.setChecked(false);
        }
        // Clearing both flags leaves only the start and stop frames to choose from. With
        // startChecked cleared by the unchecked box, the stop frame is the one picked.
        if (this.running && BikeConnector.isConnected()) {
            this.needsInitCommand = false;
            this.resetSpeedPending = false;
            sendControlFrame();
        }
    }

    void showToast(String tip) {
        Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
    }
}
