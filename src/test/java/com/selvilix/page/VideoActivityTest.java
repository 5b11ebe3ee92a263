package com.selvilix.page;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.selvilix.AppTest;
import com.selvilix.ledonmobiledevice.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import stubserver.StandInServer;

/** VideoActivity plays a downloaded file or streams, and on Wi-Fi saves the video. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    // The videos of category 1 ("lose_weight" records) and the second cruise video.
    static final String[] LOSE = {"1792_75c3ed18726711e5a98b830711eda894.f30.mp4",
            "1792_1233ae90732611e59c7edf33bbe2f3b0.f30.mp4", "1792_714779ba760111e5a270ad711e79a022.f30.mp4",
            "1792_61bab786760711e5a270ad711e79a022.f30.mp4"};
    static final String CRUISE1 = "1792_ab179ffc636011e5acd9f354fc8f4081.f30.mp4";

    File folder;
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        folder = Files.createTempDirectory("videos").toFile();
        server = AppTest.startServer(folder);
        // Every data source reports a 1000 ms duration and no preparation delay, so the shadow
        // player can prepare and play whatever URL or path it is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 400 MB is above the 300 MB that savingNeedsAMountedCardWithMoreThan300Mb shows is
        // refused, so saving is allowed unless a test lowers it.
        freeMb(400);
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        // Each test starts its own server in setUp, so this one has to be stopped here.
        server.stop();
    }

    static void freeMb(int mb) {
        // Converts megabytes to StatFs blocks: 400 MB is 419430400 bytes, divided by
        // ShadowStatFs.BLOCK_SIZE. The card is registered with twice that many blocks in total,
        // and that many both free and available. The int product overflows from 2048 MB upward.
        int blocks = mb * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks * 2, blocks, blocks);
    }

    /** The active network: a ConnectivityManager type, or none when negative. */
    static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type registers no active network at all; any other type registers a connected
        // network of that type.
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    byte[] serve(String name, int size) throws Exception {
        byte[] content = new byte[size];
        // Seeding with the size makes the bytes repeatable, and the returned array is what a saved
        // copy must equal byte for byte.
        new Random(size).nextBytes(content);
        File file = new File(folder, "video/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return content;
    }

    static File local(String name) {
        // The place on the card where a saved video is expected; tests check that it exists or
        // compare its content.
        return new File(Environment.getExternalStorageDirectory(), "Acmefit/Gym/Video/" + name);
    }

    String remote(String name) {
        return server.address() + "/video/" + name;
    }

    static VideoActivity start(int intentId, int itemId, int videoId) {
        // setup() runs create, start, postCreate, resume and visible in order, so the activity is
        // fully shown when it is returned.
        return starting(intentId, itemId, videoId).setup().get();
    }

    static ActivityController<VideoActivity> starting(int intentId, int itemId, int videoId) {
        // As used in these tests, mark 0 has no linked device and intentId picks the list: 0 for
        // categories, read with itemId, and 1 for cruise. For example, (0, 1, 2) opens LOSE[2],
        // recorded as lose_weight2.
        Intent intent = new Intent().putExtra("activityMark", 0).putExtra("intentId", intentId)
                .putExtra("itemId", itemId).putExtra("videoId", videoId);
        return Robolectric.buildActivity(VideoActivity.class, intent);
    }

    /** The surface comes up: the player prepares and, for mark 0, plays; checks what it plays. */
    static void assertPlays(VideoActivity video, String source) {
        SurfaceView view = (SurfaceView) video.findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Robolectric never creates the surface itself, so the registered callbacks are called by
        // hand. Idling the main looper then runs whatever they posted before the checks are made.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The exact data source tells the two cases apart: a server URL means streaming, and a
        // path on the card means the saved file is played.
        assertEquals(DataSource.toDataSource(source), shadowOf(video.mediaPlayer).getDataSource());
        assertTrue(video.mediaPlayer.isPlaying());
        assertFalse(video.bufferDialog.isShowing());
    }

    static String text(VideoActivity video, int id) {
        return ((TextView) video.findViewById(id)).getText().toString();
    }

    /** A while after the start, no download has shown or left a file. */
    static void assertNothingSaved(VideoActivity video, String name) throws Exception {
        // When nothing should happen there is no event to wait for. The test sleeps 200 ms so
        // background work can run, then drains the main looper before checking that the download
        // text is still empty.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(video, R.id.show_download));
        assertFalse(local(name).exists());
    }

    static void awaitDownload(final VideoActivity video, final String outcome) throws Exception {
        // Polls until the download text equals the expected outcome string exactly; a progress
        // text does not match.
        AppTest.await(() -> outcome.equals(text(video, R.id.show_download)));
    }

    @Test
    public void streamsAndSavesOnWifiThenPlaysTheSavedFile() throws Exception {
        byte[] content = serve(LOSE[0], 300000);
        // Only create() runs at first, so the watcher is attached before start and sees every text
        // shown on the way. The final outcome replaces the progress text in the view.
        ActivityController<VideoActivity> controller = starting(0, 1, 0).create();
        final List<String> shown = new ArrayList<String>();
        ((TextView) controller.get().findViewById(R.id.show_download)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Every text is kept so the 100% progress text can still be checked after the
                // outcome has replaced it.
                shown.add(s.toString());
            }
        });
        VideoActivity first = controller.start().resume().visible().get();
        assertPlays(first, remote(LOSE[0]));
        awaitDownload(first, "视频下载成功");
        assertTrue(shown.toString(), shown.contains("视频已下载100.00%"));
        // 1 under "lose_weight" plus the videoId is the finished record; the file on the card must
        // equal the served bytes.
        assertEquals(1, AppTest.prefs().getInt("lose_weight0"));
        assertArrayEquals(content, Files.readAllBytes(local(LOSE[0]).toPath()));
        // The first activity is destroyed before the second starts, so the second one sees only
        // the file and the record left behind.
        controller.pause().stop().destroy();

        VideoActivity second = start(0, 1, 0);
        // With a finished record and the file present, the saved copy is played instead of the
        // stream.
        assertPlays(second, local(LOSE[0]).getPath());
        assertEquals("当前播放的是本地视频", text(second, R.id.show_playUrl));
    }

    @Test
    public void aPauseWithoutAStopPlaysOnFromWhereItWas() throws Exception {
        serve(LOSE[1], 1000);
        // Mobile data here keeps this test to streaming, with no download running alongside.
        network(ConnectivityManager.TYPE_MOBILE);
        ActivityController<VideoActivity> controller = starting(0, 1, 1).setup();
        assertPlays(controller.get(), remote(LOSE[1]));
        // 400 ms of clock time lets playback advance, so the saved position is past zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        int position = controller.get().mediaPlayer.getCurrentPosition();
        // Pause and resume without stop, unlike the first test, which stops and destroys the
        // activity.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().mediaPlayer.isPlaying());
        // The position is not reset on resume: it is at least where playback was before the pause.
        assertTrue(controller.get().mediaPlayer.getCurrentPosition() >= position);
    }

    @Test
    public void withoutNetworkItLeavesWithAToast() throws Exception {
        network(-1);
        VideoActivity video = start(0, 1, 0);
        AppTest.awaitToast("当前网络不可用，请确保网络连接通畅");
        // Without a network the activity finishes after the toast and writes nothing to the card.
        assertTrue(video.isFinishing());
        assertFalse(local(LOSE[0]).exists());
    }

    @Test
    public void otherNetworksOnlyStream() throws Exception {
        serve(LOSE[1], 1000);
        network(ConnectivityManager.TYPE_MOBILE);
        VideoActivity video = start(0, 1, 1);
        assertPlays(video, remote(LOSE[1]));
        assertNothingSaved(video, LOSE[1]);
    }

    @Test
    public void savingNeedsAMountedCardWithMoreThan300Mb() throws Exception {
        serve(LOSE[1], 1000);
        // An unmounted card still streams the video, but the download is refused with a toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertPlays(start(0, 1, 1), remote(LOSE[1]));
        AppTest.awaitToast("当前手机没有sd卡，不支持边下边播");

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Exactly 300 MB free is refused, so saving needs strictly more than 300 MB.
        freeMb(300);
        VideoActivity video = start(0, 1, 1);
        assertPlays(video, remote(LOSE[1]));
        AppTest.awaitToast("SD卡存储空间不够，边下边播已被禁止");
        assertNothingSaved(video, LOSE[1]);
    }

    @Test
    public void aFailedDownloadIsShownAndTheStreamGoesOn() throws Exception {
        // LOSE[2] is never served, so the download request fails while playback of the stream URL
        // goes on.
        VideoActivity video = start(0, 1, 2);
        assertPlays(video, remote(LOSE[2]));
        awaitDownload(video, "视频下载失败");
        // The record stays at 0, the started state, after a failed download.
        assertEquals(0, AppTest.prefs().getInt("lose_weight2"));
        assertTrue(video.mediaPlayer.isPlaying());
    }

    @Test
    public void theDownloadRecordDecidesWhatIsPlayedAndKept() throws Exception {
        byte[] content = serve(LOSE[3], 50000);
        // stale stands for a partial or leftover file of 20000 bytes, all 'x'.
        byte[] stale = new byte[20000];
        Arrays.fill(stale, (byte) 'x');
        byte[] resumed = content.clone();
        // resumed is what a resumed download should produce: the 20000 stale bytes kept, then
        // content from offset 20000 onward, the remaining 30000 bytes.
        System.arraycopy(stale, 0, resumed, 0, stale.length);

        // Done (1) but the file is gone: streamed and fetched again.
        AppTest.prefs().putInt("lose_weight3", 1);
        VideoActivity video = start(0, 1, 3);
        assertPlays(video, remote(LOSE[3]));
        awaitDownload(video, "视频下载成功");
        assertArrayEquals(content, Files.readAllBytes(local(LOSE[3]).toPath()));

        // A file with no record (-1) is a leftover: deleted and fetched whole.
        Files.write(local(LOSE[3]).toPath(), stale);
        AppTest.prefs().putInt("lose_weight3", -1);
        video = start(0, 1, 3);
        assertPlays(video, remote(LOSE[3]));
        awaitDownload(video, "视频下载成功");
        assertArrayEquals(content, Files.readAllBytes(local(LOSE[3]).toPath()));

        // Started (0): the part on the card is kept and the rest fetched from where it ends.
        Files.write(local(LOSE[3]).toPath(), stale);
        AppTest.prefs().putInt("lose_weight3", 0);
        video = start(0, 1, 3);
        assertPlays(video, remote(LOSE[3]));
        awaitDownload(video, "视频下载成功");
        assertArrayEquals(resumed, Files.readAllBytes(local(LOSE[3]).toPath()));
        // After the resumed download completes, the record moves from 0 to 1.
        assertEquals(1, AppTest.prefs().getInt("lose_weight3"));
    }

    @Test
    public void cruiseVideosComeFromTheCruiseListAndRecord() throws Exception {
        serve(CRUISE1, 1000);
        // intentId 1 picks the cruise list, and videoId 1 is CRUISE1, recorded under cruise_video1
        // instead of lose_weight.
        VideoActivity video = start(1, 0, 1);
        assertPlays(video, remote(CRUISE1));
        awaitDownload(video, "视频下载成功");
        assertEquals(1, AppTest.prefs().getInt("cruise_video1"));
        assertTrue(local(CRUISE1).exists());
    }
}
