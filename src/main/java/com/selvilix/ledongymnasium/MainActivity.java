package com.selvilix.ledongymnasium;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lorvitix.ble.BikeConnector;
import com.selvilix.adapter.BluetoothDeviceAdapter;
import com.selvilix.ledonmobiledevice.R;
import com.selvilix.page.CruiseActivity;
import com.selvilix.util.ProgressCallback;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 主界面：视频、处方、注意事项、设备四个标签页和“更多”弹出菜单。
 * mark（0：无设备；1：跑步机；2：健身车）为1和2时先搜索并连接蓝牙设备。
 */
public class MainActivity extends Activity implements View.OnClickListener {

    // 健身车标志帧和数据读取的间隔（毫秒）
    static int pollInterval = 1000;

    int mark;
    // 当前页面（1：视频；2：处方；3：注意事项；4：个人中心；5：关于我们；6：设备）
    int state;

    View rootLayout;
    View itemChoose;
    RadioButton touchButton, prescriptionButton, attentionButton, deviceInfoButton, replaceButton;

    Fragment mainFragment, prescriptionFragment, treadmillPrescriptionFragment, attentionFragment,
            exerciseFragment, personalCenterFragment, aboutUsFragment;

    // 健身车数据的接收方（设备页）
    ProgressCallback bikeDataReceiver;

    PopupWindow moreWindow, bluetoothWindow;
    List<String> deviceNames = new ArrayList<String>();
    BluetoothDeviceAdapter deviceAdapter;
    ProgressDialog progressDialog;
    // 是否已在列表中选择了设备
    boolean deviceChosen;

    // 本分钟内读到的速度
    List<Float> minuteSpeeds = new ArrayList<Float>();
    // 最近五分钟的平均速度
    float[] recentAverages = new float[5];
    int averageCount;
    float minuteAverage;
    // 累计消耗和每次的增量
    float totalCalories, calorieStep;
    // 为true时下一次读数会安排本分钟的统计
    boolean notified = true;
    // 健身车尚未报告速度时持续发送标志帧
    boolean active = true;

    Handler handler = new BluetoothHandler(this);
    Runnable flagPollRunnable = new FlagPollRunnable(this);
    Runnable sensorReadRunnable = new SensorReadRunnable(this);

    // 读回为数值的格式，与语言区域无关地用“.”作小数点
    DecimalFormat oneDecimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
    DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");

    private View moreButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mark = getIntent().getIntExtra("mark", 0);
        bindViews();
        initPopups();
        touchButton.setChecked(true);

        if (mark == 1 || mark == 2) {
            BikeConnector.setContext(getApplicationContext());
            BikeConnector.setCallback(new BikeResultCallback(this));
            handler.sendEmptyMessage(5);
        }
    }

    private void bindViews() {
        rootLayout = findViewById(R.id.main_root);
        itemChoose = findViewById(R.id.main_itemChoose);
        touchButton = (RadioButton) findViewById(R.id.main_touch);
        prescriptionButton = (RadioButton) findViewById(R.id.main_prescription);
        attentionButton = (RadioButton) findViewById(R.id.main_attention);
        deviceInfoButton = (RadioButton) findViewById(R.id.main_deviceInfo);
        replaceButton = (RadioButton) findViewById(R.id.main_replace);
        ((RadioGroup) findViewById(R.id.main_tabs)).setOnCheckedChangeListener(new TabSwitchListener(this));
        moreButton = findViewById(R.id.main_more);
        moreButton.setOnClickListener(this);
        findViewById(R.id.main_cruise).setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
    }

    private void initPopups() {
        LayoutInflater inflater = LayoutInflater.from(this);

        View moreView = inflater.inflate(R.layout.popup_more, null);
        moreView.findViewById(R.id.more_personalCenter).setOnClickListener(new HomeTabClickListener(this));
        moreView.findViewById(R.id.more_aboutUs).setOnClickListener(new SecondTabClickListener(this));
        moreWindow = new PopupWindow(moreView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        moreWindow.setBackgroundDrawable(new PaintDrawable());

        View bluetoothView = inflater.inflate(R.layout.popup_bluetooth, null);
        ListView deviceList = (ListView) bluetoothView.findViewById(R.id.bluetooth_list);
        deviceAdapter = new BluetoothDeviceAdapter(this, deviceNames);
        deviceList.setAdapter(deviceAdapter);
        deviceList.setOnItemClickListener(new DeviceListItemClickListener(this));
        bluetoothWindow = new PopupWindow(bluetoothView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        bluetoothWindow.setBackgroundDrawable(new PaintDrawable());
        bluetoothWindow.setOnDismissListener(new PopupDismissListener(this));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_more) {
            moreWindow.showAsDropDown(moreButton);
        } else if (v.getId() == R.id.main_cruise) {
            Intent intent = new Intent(this, CruiseActivity.class);
            intent.putExtra("mark", mark);
            startActivity(intent);
        }
    }

    final void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        bluetoothWindow.setOnDismissListener(null);
        bluetoothWindow.dismiss();
        moreWindow.dismiss();
        progressDialog.dismiss();
        if (mark == 1 || mark == 2) {
            BikeConnector.setCallback(null);
            BikeConnector.disconnect();
        }
    }
}
