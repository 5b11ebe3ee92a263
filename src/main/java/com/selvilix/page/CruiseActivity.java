/*
 * Lets the user pick one of five videos from a radio-button gallery and opens VideoActivity with
 * the choice. The caller's "mark" extra sets the mode: -1 closes the screen, and 1 or 2 require
 * BikeConnector to report a connection. initResources runs before initViews, because initViews
 * checks the first gallery button, which fires CruiseModeListener. When the user returns,
 * onRestart checks Bluetooth again for modes 1 and 2 and posts delayed messages to CruiseHandler.
 */
package com.selvilix.page;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvitix.ble.BikeConnector;
import com.selvilix.ledonmobiledevice.R;

public class CruiseActivity extends Activity {
	private Handler handler = new CruiseHandler(this);
	//由调用方传入的页面模式，缺省为-1；1和2需要蓝牙连接
	private int mark;
	private BluetoothAdapter bluetoothAdapter;
	ImageView itemImage;
	TextView itemIntroduce;
	//画廊中的选项按钮
	RadioButton itemBg1;
	RadioButton itemBg2;
	RadioButton itemBg3;
	RadioButton itemBg4;
	RadioButton itemBg5;
	//RadioButton的背景图和选中背景图
	private int[] itemBackgrounds;
	private int[] selectedItemBackgrounds;
	//视频的标  题
	int[] videoTitles = {R.string.my_video_file, R.string.my_video_file4, R.string.my_video_file5, 
								R.string.my_video_file6, R.string.my_video_file7};
	//视频的封面图
	int[] videoCovers;
	//视频对应的Id
	int selectedVideo = 0;
	private LayoutInflater inflater;
	//RadioGroup，布局中叫id_gallery
	private RadioGroup galleryGroup;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cruise);
		
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// -1 is the default when the extra is absent, and the branch below treats it as a load
		// error.
		mark = getIntent().getIntExtra("mark", -1);
		
		 // finish() does not return from onCreate, so initResources and initViews still run after
		 // either toast.
		 if (mark == -1) {
			showToast("页面载入出错");
			finish();
		} else if (mark == 1 || mark == 2) {
			if (!BikeConnector.isConnected()) {
				showToast("当前蓝牙已断开");
				finish();
			}
		}
		 initResources();
		initViews();
	}
	
	// 统一的点击监听方法
		public void clickButton(View v) {
			switch (v.getId()) {
			case R.id.cruise_comeback:
				finish();
				break;
			case R.id.video_play:
				Intent intent = new Intent(CruiseActivity.this, VideoActivity.class);
				// The bundle carries the page mode, intentId 1 and selectedVideo, which starts at
				// 0.
				Bundle bundle = new Bundle();
				bundle.putInt("activityMark", mark);
				bundle.putInt("intentId", 1);
				bundle.putInt("videoId", selectedVideo);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			}
		}
		
		private void initResources() {
			// Each array holds five entries, in the same order as videoTitles.
			itemBackgrounds = new int[]{R.drawable.itembg1, R.drawable.itembg2, R.drawable.itembg3, R.drawable.itembg4, R.drawable.itembg5};
			selectedItemBackgrounds = new int[]{R.drawable.itembg1choosed, R.drawable.itembg2choosed, R.drawable.itembg3choosed, R.drawable.itembg4choosed, R.drawable.itembg5choosed};
			videoCovers = new int[]{R.drawable.my_video_file_2015522143826, R.drawable.my_video_file4_201552214400, R.drawable.my_video_file5_2015522144047, R.drawable.my_video_file6_201552214414, R.drawable.my_video_file7_2015522144115};
		}
		
		private void initViews() {itemImage = (ImageView) findViewById(R.id.item_img);
			itemIntroduce = (TextView) findViewById(R.id.item_introduce);
			inflater = LayoutInflater.from(this);
			galleryGroup = (RadioGroup) findViewById(R.id.id_gallery);
			itemBg1 = (RadioButton) findViewById(R.id.item_bg1);
			itemBg2 = (RadioButton) findViewById(R.id.item_bg2);
			itemBg3 = (RadioButton) findViewById(R.id.item_bg3);
			itemBg4 = (RadioButton) findViewById(R.id.item_bg4);
			itemBg5 = (RadioButton) findViewById(R.id.item_bg5);	
			galleryGroup.setOnCheckedChangeListener(new CruiseModeListener(this));
			// setChecked on a button inside the group fires the listener registered just above, so
			// the listener must be set first.
			itemBg1.setChecked(true);
		}
		@Override
		protected void onRestart() {
			super.onRestart();
			 // The adapter being off is checked first and posts message 5. Otherwise a dropped
			 // bike link posts message 4. Each message is delivered after 500 ms.
			 if (mark == 1 || mark == 2) {
				if (!bluetoothAdapter.isEnabled()) {
					handler.sendEmptyMessageDelayed(5, 500);
				} else if (!BikeConnector.isConnected()) {
					handler.sendEmptyMessageDelayed(4, 500);
				}
			} 
		}
		
		final void showToast(String msg) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
}
