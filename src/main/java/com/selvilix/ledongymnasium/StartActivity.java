package com.selvilix.ledongymnasium;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selvilix.ledonmobiledevice.R;
import com.selvilix.util.UpdateManager;

import java.util.Calendar;

/**
 * 选择设备：无设备（mark 0）、跑步机（mark 1）或健身车（mark 2），每天第一次进入时检查更新。
 */
public class StartActivity extends Activity implements View.OnClickListener {

    static final String APP_ID = "ledonmobiledevice";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        findViewById(R.id.start_nodevice).setOnClickListener(this);
        findViewById(R.id.start_treadmill).setOnClickListener(this);
        findViewById(R.id.start_exercisebike).setOnClickListener(this);

        // UpdateCallback记下检查的日期，同一天不再检查
        int checkedDate = getSharedPreferences("rensaRio_update.xml", Context.MODE_PRIVATE).getInt("DATE_GAME", -1);
        if (checkedDate != Calendar.getInstance().get(Calendar.DATE)) {
            new UpdateManager(this, APP_ID, getPackageName()).checkVersion(new UpdateCallback(this));
        }
    }

    @Override
    public void onClick(View v) {
        int mark = 0;
        if (v.getId() == R.id.start_treadmill) {
            mark = 1;
        } else if (v.getId() == R.id.start_exercisebike) {
            mark = 2;
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("mark", mark);
        startActivity(intent);
    }
}
