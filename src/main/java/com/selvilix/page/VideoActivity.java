/*
 * Plays a workout video chosen by intent extras and, for sessions with activityMark 1 or 2, polls
 * BikeConnector data while the player lives. onCreate reads the extras, loadSources picks a local
 * file or a remote URL and may start a download, and initViews builds the player. Preparation
 * starts in surfaceCreated and finishes in onPrepared. The pollers, toasts and download callback
 * read this activity's package fields, and every poller stops when mediaPlayer becomes null.
 */
package com.selvilix.page;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.net.http.HttpClient;
import com.net.http.request.HttpHandler;
import com.lorvitix.ble.BikeConnector;
import com.selvilix.ledonmobiledevice.R;
import com.selvilix.util.PreferenceHelper;
import com.selvilix.util.SystemUtils;

import java.io.File;
import java.text.DecimalFormat;

public class VideoActivity extends Activity implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {

	/**
	 * Set to null whenever the player is released; the pollers and HeartbeatSender treat null as
	 * the signal to stop reposting.
	 */
	MediaPlayer mediaPlayer; 
	/**
	 * Playback position in milliseconds saved by onPause; onPrepared seeks to it once and then
	 * resets it, so 0 means play from the start.
	 */
	private int resumePosition=0; 
	private SurfaceHolder surfaceHolder;  
	ProgressDialog bufferDialog;  
	private SurfaceView surfaceView;
	/**
	 * Holds the local path or remote URL given to setDataSource; if it stays empty, startPlayer
	 * posts the error task and finishes.
	 */
	private String playSource="";
	private String remoteUrl="";
	private String localPath="";
	private LinearLayout dataLayout;
	TextView speedView;
	TextView distanceView;
	TextView timeView;
	private TextView playUrlView;
	TextView downloadView;
	DecimalFormat speedFormat;
	DecimalFormat percentFormat;
	private HttpClient downloader;
	private HttpHandler downloadTask;
	private int activityMark;
	private int intentId;
	private int itemId;
	private int videoId;
	/**
	 * Key for this video's download record, made from a category prefix plus videoId, for example
	 * "nice_body2". The code reads values of -1, 0 and 1 under this key.
	 */
	String videoKey;
	BluetoothAdapter bluetoothAdapter;
	private File videoDir;
	/**
	 * urls and fileNames are parallel arrays: videoId picks both the remote address and the local
	 * file name.
	 */
	private String[] urls;
	private String[] fileNames;
	PreferenceHelper downloadRecord;
	/**
	 * Lets only the first error show the error toast; a completion also clears it, so any later
	 * error stays silent.
	 */
	private boolean canRetry=true;
	/**
	 * Poll period in milliseconds shared by all four polling tasks; 200 gives five reads per
	 * second.
	 */
	static int refreshIntervalMs=200;
	/**
	 * Stays true until SpeedPoller sees a nonzero speed; it keeps HeartbeatSender running and
	 * selects the frame that sendStartCommand builds.
	 */
	boolean needsCommand=true;
	private boolean ready=true;
	/**
	 * Set when buffering start paused a playing video, so buffering end starts it again.
	 */
	private boolean pausedForBuffering=false;
	/**
	 * True while the surface exists, so a player released by onPause can be prepared again.
	 */
	private boolean surfaceReady=false;

	/**
	 * The tasks below are posted to this handler, and each keeps a reference to this activity.
	 */
	Handler handler= new BluetoothHandler(this);
	Runnable dataTask=new VideoPollTask(this);
	Runnable speedTask=new DataPoller(this);
	Runnable heartbeatTask=new HeartbeatSender(this);
	Runnable rateTask=new SpeedPoller(this);
	Runnable networkErrorTask=new NetworkUnavailableTask(this);
	Runnable unknownErrorTask=new UnknownErrorTask(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);		
		downloadRecord=new PreferenceHelper(getApplicationContext());
		bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
		// getExtras() must not be null. activityMark 0 plays with no device, while marks 1 and 2
		// need a BikeConnector link.
		activityMark=this.getIntent().getExtras().getInt("activityMark");
		if((activityMark==1||activityMark==2)&&!BikeConnector.isConnected()){
			showToast("当前蓝牙已断开");
			// finish() only asks for the activity to close, so the rest of onCreate still runs and
			// builds the views.
			finish();
		}
		intentId=this.getIntent().getExtras().getInt("intentId");
		// itemId is read only for intentId 0, where it picks one of three category lists; intentId
		// 1 uses the cruise list.
		if(intentId==0){
			itemId=this.getIntent().getExtras().getInt("itemId");
		}
		videoId=this.getIntent().getExtras().getInt("videoId");	
		playUrlView=(TextView)findViewById(R.id.show_playUrl);
		downloadView=(TextView)findViewById(R.id.show_download);
		// loadSources must run before initViews, because startPlayer needs playSource and the
		// number formats. It also writes to the two views found just above.
		loadSources();
		initViews();
	}

	private void initViews() {
		dataLayout=(LinearLayout)findViewById(R.id.videodata_item); 
		speedView=(TextView)findViewById(R.id.video_speed);
		distanceView=(TextView)findViewById(R.id.video_distance);
		timeView=(TextView)findViewById(R.id.video_time);
		// The data row is made visible only for a connected treadmill session; bike sessions poll
		// but leave the row as the layout sets it.
		if(activityMark==1&&BikeConnector.isConnected()){
			dataLayout.setVisibility(View.VISIBLE);
		}
		// The dialog has to exist before startPlayer shows it below.
		bufferDialog=new ProgressDialog(this);
		bufferDialog.setCancelable(true);	
		bufferDialog.setMessage("视频缓冲中");
		bufferDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		surfaceView=(SurfaceView)findViewById(R.id.surfaceView);
		surfaceHolder=surfaceView.getHolder();		
		// The callback leads to surfaceCreated, which attaches the display and prepares the player
		// created by startPlayer just below.
		surfaceHolder.addCallback(this);
		startPlayer(); 
	}
	
	private void startPlayer(){
		// Each call creates a new player, from initViews, onResume or onRestart, after any earlier
		// player has been released and set to null.
		mediaPlayer=new MediaPlayer();
		mediaPlayer.setScreenOnWhilePlaying(true);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);  
		mediaPlayer.setOnErrorListener(this);  
		mediaPlayer.setLooping(true);	
		try{
			if(!TextUtils.isEmpty(playSource)){
				mediaPlayer.setDataSource(playSource); 
			}else{
				handler.post(unknownErrorTask);
				finish();
			}
		}catch(Exception e){
			// A failing setDataSource is only printed here; the dialog and pollers still start.
			e.printStackTrace();
		}		
		bufferDialog.show();
		// Mark 1 posts dataTask at once and the treadmill DataPoller one interval later; mark 2
		// posts the heartbeat at once and SpeedPoller one interval later. Mark 0 starts no
		// polling.
		if(activityMark==1){
			handler.post(dataTask);
			handler.postDelayed(speedTask,refreshIntervalMs);
		}
		if(activityMark==2){
			handler.post(heartbeatTask);
			handler.postDelayed(rateTask, refreshIntervalMs);
		}
	}
	
	private void loadSources(){
		// "0.00" formats distances and download percentages, and "0.0" formats speeds.
		percentFormat=new DecimalFormat("0.00");
		speedFormat=new DecimalFormat("0.0");
		downloader=new HttpClient();
		videoDir=new File(Environment.getExternalStorageDirectory().toString()+"/Acmefit/Gym/Video");
		//set sources
		if( intentId==1){
			// intentId 1 selects the five cruise videos; for intentId 0, itemId 1 to 3 selects the
			// lose-weight, body and muscle lists.
			urls= new String[]{"http://video.example/1792_a813021a636011e5bb4f518266f06828.f30.mp4",
					"http://video.example/1792_ab179ffc636011e5acd9f354fc8f4081.f30.mp4",
					"http://video.example/1792_ae031228636011e5bb4f518266f06828.f30.mp4",
					"http://video.example/1792_b1601312636011e5acd9f354fc8f4081.f30.mp4",
					"http://video.example/1792_bc804348636011e5acd9f354fc8f4081.f30.mp4"};
			
			fileNames=new String[]{"1792_a813021a636011e5bb4f518266f06828.f30.mp4",
					"1792_ab179ffc636011e5acd9f354fc8f4081.f30.mp4",
					"1792_ae031228636011e5bb4f518266f06828.f30.mp4",
					"1792_b1601312636011e5acd9f354fc8f4081.f30.mp4",
					"1792_bc804348636011e5acd9f354fc8f4081.f30.mp4"};			
			videoKey="cruise_video"+videoId;
		}else if(intentId==0){
			if(itemId==1){
				urls=new String[]{"http://video.example/1792_75c3ed18726711e5a98b830711eda894.f30.mp4",
				      			  "http://video.example/1792_1233ae90732611e59c7edf33bbe2f3b0.f30.mp4",
				      			  "http://video.example/1792_714779ba760111e5a270ad711e79a022.f30.mp4",
				      			  "http://video.example/1792_61bab786760711e5a270ad711e79a022.f30.mp4",
				      			  "http://video.example/1792_dddedec4737211e5a98b830711eda894.f30.mp4"};
				
				fileNames=new String[]{"1792_75c3ed18726711e5a98b830711eda894.f30.mp4",
						               "1792_1233ae90732611e59c7edf33bbe2f3b0.f30.mp4",
						               "1792_714779ba760111e5a270ad711e79a022.f30.mp4",
						               "1792_61bab786760711e5a270ad711e79a022.f30.mp4",
						               "1792_dddedec4737211e5a98b830711eda894.f30.mp4"};
				videoKey="lose_weight"+videoId;
			}else if(itemId==2){     
				urls= new String[]{"http://video.example/1792_6524924e730e11e59c7edf33bbe2f3b0.f30.mp4",
									"http://video.example/1792_72e2c680730e11e59c7edf33bbe2f3b0.f30.mp4",
									"http://video.example/1792_85f6d356730e11e5a98b830711eda894.f30.mp4",
									"http://video.example/1792_e6c7b1d2731311e5a98b830711eda894.f30.mp4",
									"http://video.example/1792_34122d08732511e59c7edf33bbe2f3b0.f30.mp4"};
				fileNames=new String[]{"1792_6524924e730e11e59c7edf33bbe2f3b0.f30.mp4",
						               "1792_72e2c680730e11e59c7edf33bbe2f3b0.f30.mp4",
						               "1792_85f6d356730e11e5a98b830711eda894.f30.mp4",
						               "1792_e6c7b1d2731311e5a98b830711eda894.f30.mp4",
						               "1792_34122d08732511e59c7edf33bbe2f3b0.f30.mp4"};				 
				videoKey="nice_body"+videoId;
			}else if(itemId==3){  
				urls=new String[]{"http://video.example/1792_20bb35e2730211e59c7edf33bbe2f3b0.f30.mp4",
						          "http://video.example/1792_1b2ed89a730211e59c7edf33bbe2f3b0.f30.mp4",
						          "http://video.example/1792_28ce0cf4730d11e59c7edf33bbe2f3b0.f30.mp4",
						          "http://video.example/1792_132dec9a72de11e59c7edf33bbe2f3b0.f30.mp4",
						          "http://video.example/1792_76ec53e872f211e59c7edf33bbe2f3b0.f30.mp4"};
				fileNames=new String[]{"1792_20bb35e2730211e59c7edf33bbe2f3b0.f30.mp4",
						           	  "1792_1b2ed89a730211e59c7edf33bbe2f3b0.f30.mp4",
						           	  "1792_28ce0cf4730d11e59c7edf33bbe2f3b0.f30.mp4",
						           	  "1792_132dec9a72de11e59c7edf33bbe2f3b0.f30.mp4",
						           	  "1792_76ec53e872f211e59c7edf33bbe2f3b0.f30.mp4"};	
				videoKey="musle_exercise"+videoId;
			}
		}
		// The video host is the setting ledon.video (a Java system property), default the host named above.
		String videoHost=System.getProperty("ledon.video","http://video.example");
		// Each URL keeps its path after the default host and gets videoHost in front, so the
		// property moves every video to another host with the same paths.
		for(int i=0;i<urls.length;i++){urls[i]=videoHost+urls[i].substring("http://video.example".length());}
		//set local path and check if valid
		localPath=videoDir.toString()+"/"+fileNames[videoId];
		// A record of 1 with no file means the file has gone, so the record falls back to 0 and
		// the video is streamed again.
		if(!new File(localPath).exists()&&downloadRecord.getInt(videoKey)==1){
			downloadRecord.putInt(videoKey,0);
		}
		// A file whose record is still -1 was never seen by DownloadCallback, which changes -1 to
		// 0 on the first progress update, so the file is deleted.
		if(new File(localPath).exists()&&downloadRecord.getInt(videoKey)==-1){
			new File(localPath).delete();
		}
		//take action
		if(new File(localPath).exists()&&downloadRecord.getInt(videoKey)==1){  //already downloaded
			playSource=localPath;
			playUrlView.setText("当前播放的是本地视频");
		}else{    //need to check network state
			// Without a network, the toast is posted and the activity finishes.
			if(!SystemUtils.isNetworkAvailable(this)){
				handler.post(networkErrorTask);
				finish();
			}else{
				showToast("wifi状态下将自动开启边下边播");
				// On Wi-Fi the video streams and, if the SD card allows it, is also downloaded to
				// localPath; without Wi-Fi it only streams.
				if(SystemUtils.isWifiConnected(this)){  //wifi connected
					// A videoId beyond the list shows the unknown-error toast and closes the
					// activity.
					if(videoId<urls.length){
						remoteUrl=urls[videoId];
						playSource=remoteUrl;
						if(!SystemUtils.isSdCardMounted()){
							showToast("当前手机没有sd卡，不支持边下边播");
						}else{
							// Exactly 300 MB free still blocks the download; 301 allows it.
							if(SystemUtils.getAvailableSizeMb()<=300){
								showToast("SD卡存储空间不够，边下边播已被禁止");
							}else{
								startDownload();
							}							
						}		
					}else{
						handler.post(unknownErrorTask);
						finish();
					}
				}else{        //not wifi connected
					if(videoId<urls.length){
						playSource=urls[videoId];
					}else{
						handler.post(unknownErrorTask);
						finish();
					}
				}
			}
		}	
	}
	
	private void startDownload(){
		// The returned handle is kept so onDestroy can cancel the download.
		downloadTask=downloader.download(remoteUrl,localPath, true,false,new DownloadCallback(this));
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		// Lets onResume tell whether the surface still exists.
		surfaceReady=true;
		// prepareAsync needs the data source set by startPlayer and reports readiness through
		// onPrepared.
		mediaPlayer.setDisplay(surfaceHolder);
		mediaPlayer.prepareAsync();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady=false;
	}
	
	@Override
	public void onPrepared(MediaPlayer player){
		// Seeks back to the position saved by onPause, then clears it so a later prepare starts
		// from the beginning.
		if(resumePosition>0){
			mediaPlayer.seekTo(resumePosition);
			resumePosition=0;
		}
		bufferDialog.dismiss();
		// Only mark 0 starts playback here; treadmill and bike sessions are left prepared but not
		// started by this method.
		if(activityMark==0){
			mediaPlayer.start();
		}	
	}

	@Override
	public void onBufferingUpdate(MediaPlayer player, int percent) {
		
	}

	@Override
	public boolean onInfo(MediaPlayer player, int what, int extra) {
		 // Buffering start pauses and shows the dialog; buffering end hides it and resumes what
		 // buffering start paused.
		 switch(what){
		 case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			 if(mediaPlayer.isPlaying()){
				 mediaPlayer.pause();
				 pausedForBuffering=true;
			 }
			 bufferDialog.show();
			 break;
		 case MediaPlayer.MEDIA_INFO_BUFFERING_END:
             bufferDialog.dismiss();
             if(pausedForBuffering){
                 pausedForBuffering=false;
                 mediaPlayer.start();
             }
             break;
		 }
		// Returning true tells the player that the info event was handled.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		// Clearing the flag here makes onError skip its toast for any later error.
		if(canRetry){
			canRetry=false;
		}
		// Closes the dialog in case a buffering start was never followed by a buffering end.
		if(bufferDialog.isShowing()){
			bufferDialog.dismiss();
		}
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		if(canRetry){
			canRetry=false;
			showToast("发生未知错误,视频播放停止,请确认您的网络连接通畅");
		}
		// Returning true marks the error handled, so the platform does not call onCompletion; it is
		// called here to close the buffering dialog.
		onCompletion(player);
		return true;
	}
	
	
	/**
	 * Builds a 20-byte frame for BikeConnector.sendData in one of two layouts chosen by
	 * needsCommand; bytes that are not set stay 0.
	 */
	final void sendStartCommand(){
		byte[] data;
      	if(needsCommand){
		    data=new byte[20];
		    data[0]=(byte)0xaa;
		    data[1]=(byte)0x06;
		    data[2]=(byte)0x01;
		    data[18]=(byte)0x01;
		    data[19]=(byte)0xbb;		
		}else{
		    data=new byte[20];
		    data[0]=(byte)0xaa;
		    data[1]=(byte)0x05;
		    data[19]=(byte)0xbb;
		}
		BikeConnector.sendData(data);
	}
	
	/**
	 * Fixed 20-byte frame that HeartbeatSender sends every interval until needsCommand turns
	 * false.
	 */
	final void sendStatusCommand(){
		byte[] statusByte=new byte[20];
		statusByte[0]=(byte)0xaa;
		statusByte[1]=(byte)0x01;
		statusByte[2]= (byte)0x01;
		statusByte[4]=(byte)0x1;
		statusByte[19]=(byte)0xbb;
		
		BikeConnector.sendData(statusByte);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// Only a playing player is released here, with its position saved for onPrepared;
		// otherwise onStop releases it. onResume or onRestart builds it again.
		if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
			resumePosition=mediaPlayer.getCurrentPosition();
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer=null;
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Paused without a stop, the surface is still there: the player that onPause released is
		// built and prepared here, since surfaceCreated does not come again.
		if(mediaPlayer==null&&surfaceReady&&!isFinishing()){
			// The saved resumePosition lets onPrepared seek back to where playback stopped.
			startPlayer();
			surfaceCreated(surfaceHolder);
		}
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		// Releases whatever player onPause left, whether paused, prepared or stopped, and sets it
		// to null so the pollers stop.
		if(mediaPlayer!=null){
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer=null;
		}	
	}
	
	@Override
	protected void onRestart(){
		super.onRestart();
		// onRestart runs before onResume, so the player rebuilt here makes onResume's null check
		// fail and prevents a second build; the surface that comes back then prepares this player.
		// A treadmill whose link has dropped closes the screen instead, while other marks restart
		// without checking.
		if(activityMark==1){   //treadmill
			if(!BikeConnector.isConnected()){	
				showToast("蓝牙连接已断开");
				finish();
			}else{
				startPlayer();
			}	
		}else{
			startPlayer();
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();	
		// Cancels a running download so it does not continue after the activity is destroyed.
		if(downloadTask!=null){
			downloadTask.cancel();
		}
	}
	
	/**
	 * Short toast used by the posted error tasks and by the checks in onCreate, loadSources and
	 * onRestart.
	 */
	final void showToast(String text){
		Toast.makeText(VideoActivity.this, text, Toast.LENGTH_SHORT).show();
	}
}
