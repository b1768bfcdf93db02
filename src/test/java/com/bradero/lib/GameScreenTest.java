/*
 * Robolectric tests of the game screen through GF2BaseActivity's static entries. They cover store
 * and file paths, device and system info, locale and proxy strings, connectivity, dialogs driven
 * by handler messages, music and sound effects, the accelerometer, key handling, links to other
 * apps and the renderer start. Each test starts from a reset EngineShadow and a set-up
 * GameActivity. Work the statics post to the main thread runs only when the looper is idled, so
 * most checks come after idle().
 */
package com.bradero.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.bradero.fabulous.GameActivity;
import com.bradero.game.GameBaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Locale;

/** What the game screen does, run through the static entries the engine calls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineShadow.class, EngineShadow.Accelerometer.class})
public class GameScreenTest {
    private Application app;
    private GameActivity activity;

    @Before
    public void startGame() {
        EngineShadow.reset();
        app = RuntimeEnvironment.getApplication();
        // Tests that must change what the activity reads at start-up change it first and then
        // build a new activity.
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Sends one message with arg1 and obj to GF2BaseActivity.handler, then runs the looper so it
    // is handled before send returns.
    private static void send(int what, int arg1, Object obj) {
        GF2BaseActivity.handler.sendMessage(Message.obtain(GF2BaseActivity.handler, what, arg1, 0, obj));
        idle();
    }

    @Test
    public void storeIdAndPaths() {
        assertEquals("googleplay", GF2BaseActivity.getStoreID());
        // The OBB folder ends in Android/obb/ plus the package name, and the files dir is returned
        // with a trailing slash.
        assertTrue(GF2BaseActivity.getExternalOBBDir().endsWith("/Android/obb/com.bradero.fabulous6"));
        assertEquals(app.getFilesDir() + "/", GF2BaseActivity.getInternalFilesDir());
        // With no OBB file in the files folder, this default name is expected.
        assertEquals("main.1.com.bradero.fabulous6.obb", GF2BaseActivity.getInternalObbFileName());
    }

    @Test
    public void anObbInTheFilesFolderIsFound() throws Exception {
        // A non-OBB file sits beside the OBB to show that only a matching name is picked; the
        // search happens at start-up, so a new activity is built after both files exist.
        new File(app.getFilesDir(), "readme.txt").createNewFile();
        new File(app.getFilesDir(), "main.7.com.bradero.fabulous6.obb").createNewFile();
        Robolectric.buildActivity(GameActivity.class).setup();
        assertEquals("main.7.com.bradero.fabulous6.obb", GF2BaseActivity.getInternalObbFileName());
    }

    @Test
    public void deviceAndSystemInfo() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 123456789L;
        memory.threshold = 1000L;
        memory.lowMemory = true;
        // Memory info and the device id are set before a new activity is built, so they are in
        // place when it reads them.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();

        assertEquals(123456789L, GF2BaseActivity.getAvailableMemory());
        assertEquals(1000L, GF2BaseActivity.getMemoryThreshold());
        assertTrue(GF2BaseActivity.isLowOnMemory());
        assertEquals(35, GF2BaseActivity.getBuildVersionSDK());
        assertEquals("device-42", GF2BaseActivity.getUniqueDeviceIDStatic());
        // Language and country are joined by an underscore.
        assertEquals("en_US", GF2BaseActivity.getCurrentLanguage());
        assertFalse(GameBaseActivity.isLargeScreen());
        assertTrue(GameBaseActivity.getAvailableStorage() > 0);
        // With no account available the user account name is an empty string.
        assertEquals("", GameBaseActivity.getUserAccountName());
    }

    @Test
    @Config(qualifiers = "large")
    public void aLargeScreenIsLarge() {
        // Under the large screen qualifier the same check turns true.
        assertTrue(GameBaseActivity.isLargeScreen());
    }

    @Test
    public void localeKeepsItsScriptAndCountry() {
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.forLanguageTag("zh-Hant-TW"));
            // A script stays after a hyphen and the country follows an underscore; with no
            // country, "fr_" still ends in the underscore.
            assertEquals("zh-Hant_TW", GF2BaseActivity.getCurrentLanguage());
            Locale.setDefault(new Locale("fr"));
            assertEquals("fr_", GF2BaseActivity.getCurrentLanguage());
        } finally {
            // The default locale is JVM-wide, so it is put back even when an assert fails.
            Locale.setDefault(saved);
        }
    }

    @Test
    public void proxyAddressForms() {
        try {
            System.setProperty("http.proxyHost", "proxy.local");
            System.setProperty("http.proxyPort", "8080");
            // Host and port are joined by a colon; with no port only the host comes back, and with
            // no host the result is empty.
            assertEquals("proxy.local:8080", GF2BaseActivity.getProxyAddressStatic());
            System.clearProperty("http.proxyPort");
            assertEquals("proxy.local", GF2BaseActivity.getProxyAddressStatic());
            System.clearProperty("http.proxyHost");
            assertEquals("", GF2BaseActivity.getProxyAddressStatic());
        } finally {
            // System properties outlive the test, so both are cleared whatever happens.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void connectivityNeedsPermissionsNoAirplaneModeAndANetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(GF2BaseActivity.isOnWifiConnection());

        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // INTERNET and ACCESS_NETWORK_STATE alone are not enough; ACCESS_WIFI_STATE is needed too.
        assertFalse(GF2BaseActivity.HasInternetConnection());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        assertTrue(GF2BaseActivity.HasInternetConnection());

        Settings.System.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        assertFalse(GF2BaseActivity.HasInternetConnection());
        // Airplane mode goes off again so the last check fails only on the missing active network.
        Settings.System.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);

        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(GF2BaseActivity.HasInternetConnection());
    }

    @Test
    public void messageBoxShowsAnOkDialog() {
        GF2BaseActivity.showMessageBox("Title", "Body");
        // The dialog is built on the main thread, so the looper runs before it is looked up.
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(dialog).getTitle());
        assertEquals("Body", shadowOf(dialog).getMessage());
        assertEquals("Ok", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
    }

    @Test
    public void connectingCutsALongUrl() {
        send(GF2Activity.MESSAGE_CONNECTING_STARTED, 0, "https://example.com/data.obb");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Connecting", shadowOf(dialog).getTitle());
        assertEquals("Connecting to https://example...", shadowOf(dialog).getMessage());
    }

    @Test
    public void downloadStartedCancelAskedAndRefused() {
        send(GF2Activity.MESSAGE_DOWNLOAD_STARTED, 500, "data");
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // arg1 becomes the progress maximum, and obj is named in the message.
        assertEquals(500, progress.getMax());
        assertEquals("Downloading data", shadowOf(progress).getMessage());

        // The neutral button asks for confirmation instead of canceling at once; answering no
        // leaves the download dialog up.
        progress.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure?", shadowOf(sure).getMessage());
        sure.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(sure.isShowing());
        assertTrue(progress.isShowing());

        progress.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // Completion arrives while the second confirmation is open; answering no afterwards must
        // not bring the finished download's dialog back.
        send(GF2Activity.MESSAGE_DOWNLOAD_COMPLETE, 0, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(progress.isShowing());
    }

    @Test
    public void downloadCompleteRedrawsAndMarksDone() {
        send(GF2Activity.MESSAGE_DOWNLOAD_STARTED, 100, "data");
        Dialog progress = ShadowDialog.getLatestDialog();
        // Cleared so the check below sees only the redraw caused by completion.
        shadowOf(GF2GLSurfaceView.mainView).clearWasInvalidated();
        send(GF2Activity.MESSAGE_DOWNLOAD_COMPLETE, 0, null);
        assertFalse(progress.isShowing());
        assertTrue(shadowOf(GF2GLSurfaceView.mainView).wasInvalidated());
        assertTrue(activity.downloadingDone);
    }

    @Test
    public void canceledAndErrorTurnTheDialogToQuit() {
        send(GF2Activity.MESSAGE_DOWNLOAD_STARTED, 100, "data");
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        send(GF2Activity.MESSAGE_DOWNLOAD_CANCELED, 0, null);
        // Cancel shows a toast, closes the progress dialog and leaves a "Canceled" dialog whose
        // Quit button kills the app's own process.
        assertEquals("The download was canceled.", ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        assertQuitShown("Canceled").performClick();
        idle();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // Clears ShadowProcess's static record of killed processes.
        ShadowProcess.clearKilledProcesses();

        send(GF2Activity.MESSAGE_ENCOUNTERED_ERROR, 0, "Disk full");
        // The error text in obj goes both to the toast and to the "Error" dialog's message.
        assertEquals("Disk full", ShadowToast.getTextOfLatestToast());
        assertQuitShown("Error");
        assertEquals("Disk full", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void canceledAndErrorWithoutADownloadDialogStillOfferQuit() {
        // An error with no dialog open, an error during connecting, and a cancel after completion
        // each still end in a Quit dialog.
        send(GF2Activity.MESSAGE_ENCOUNTERED_ERROR, 0, "No network");
        assertQuitShown("Error");
        send(GF2Activity.MESSAGE_CONNECTING_STARTED, 0, "https://example.com");
        send(GF2Activity.MESSAGE_ENCOUNTERED_ERROR, 0, "No network");
        assertQuitShown("Error");
        send(GF2Activity.MESSAGE_DOWNLOAD_COMPLETE, 0, null);
        send(GF2Activity.MESSAGE_DOWNLOAD_CANCELED, 0, null);
        assertQuitShown("Canceled");
    }

    private static Button assertQuitShown(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle());
        // The neutral button must be visible and read Quit; it is returned so the caller can click
        // it.
        Button quit = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(View.VISIBLE, quit.getVisibility());
        assertEquals("Quit", quit.getText());
        return quit;
    }

    @Test
    public void activityIndicatorShowsAndHides() {
        GF2BaseActivity.showActivityIndicatorStatic();
        idle();
        Dialog indicator = ShadowDialog.getLatestDialog();
        // The indicator is a ProgressDialog, shown and later hidden by posted work.
        assertTrue(indicator instanceof ProgressDialog);
        assertTrue(indicator.isShowing());
        GF2BaseActivity.hideActivityIndicatorStatic();
        idle();
        assertFalse(indicator.isShowing());
    }

    @Test
    public void backgroundMusic() throws Exception {
        String path = new File(app.getFilesDir(), "music.ogg").getAbsolutePath();
        // Registers a 60-second track with no preparation delay for this exact path so the shadow
        // MediaPlayer can prepare it; the path is absolute, so it is opened as a file rather than
        // an asset.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));

        GF2BaseActivity.preloadBackgroundMusic(path);
        // Preloading prepares the player without starting it.
        assertFalse(GF2BaseActivity.isBackgroundMusicPlaying());
        GF2BaseActivity.playBackgroundMusic(path, true);
        assertTrue(GF2BaseActivity.isBackgroundMusicPlaying());
        GF2BaseActivity.pauseBackgroundMusic();
        assertFalse(GF2BaseActivity.isBackgroundMusicPlaying());
        // Resume restarts only after a pause, which is why playing becomes true again here.
        GF2BaseActivity.resumeBackgroundMusic();
        assertTrue(GF2BaseActivity.isBackgroundMusicPlaying());
        GF2BaseActivity.rewindBackgroundMusic();
        assertTrue(GF2BaseActivity.isBackgroundMusicPlaying());
        GF2BaseActivity.setBackgroundVolume(0.25f);
        assertEquals(0.25f, GF2BaseActivity.getBackgroundVolume(), 0f);
        // Stopping lets the player go, so the next play loads the path again.
        GF2BaseActivity.stopBackgroundMusic();
        assertFalse(GF2BaseActivity.isBackgroundMusicPlaying());
        GF2BaseActivity.playBackgroundMusic(path, false);
        assertTrue(GF2BaseActivity.isBackgroundMusicPlaying());
        // end stops the music as well as the effects.
        GF2BaseActivity.end();
        assertFalse(GF2BaseActivity.isBackgroundMusicPlaying());
    }

    @Test
    public void soundEffects() {
        String path = new File(app.getFilesDir(), "click.ogg").getAbsolutePath();
        GF2BaseActivity.preloadEffect(path);
        // A non-zero stream id means the play started and was recorded under the path.
        int streamId = GF2BaseActivity.playEffect(path, true);
        assertNotEquals(0, streamId);
        GF2BaseActivity.pauseEffect(streamId);
        GF2BaseActivity.resumeEffect(streamId);
        GF2BaseActivity.setEffectsVolume(0.5f);
        assertEquals(0.5f, GF2BaseActivity.getEffectsVolume(), 0f);
        GF2BaseActivity.stopEffect(path);
        GF2BaseActivity.pauseAllEffects();
        GF2BaseActivity.resumeAllEffects();
        GF2BaseActivity.stopAllEffects();
        GF2BaseActivity.unloadEffect(path);
        // After unloadEffect the path is loaded again from scratch before this one-shot play.
        GF2BaseActivity.playEffect(path, false);
        GF2BaseActivity.end();

        // Reads the private sound player's SoundPool by reflection to see its playbacks for the
        // path: the looped play recorded loop -1, the later one-shot play 0.
        ShadowSoundPool pool = Shadow.extract(ReflectionHelpers.getField(
                ReflectionHelpers.getStaticField(GF2BaseActivity.class, "soundPlayer"), "soundPool"));
        assertEquals(-1, pool.getPathPlaybacks(path).get(0).loop);
        assertEquals(0, pool.getPathPlaybacks(path).get(1).loop);
    }

    @Test
    public void accelerometerFollowsTheGameAndTheLifecycle() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // The sensor is added before the activity is built, so getDefaultSensor can return it.
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        org.robolectric.android.controller.ActivityController<GameActivity> controller =
                Robolectric.buildActivity(GameActivity.class).setup();

        GF2BaseActivity.enableAccelerometer();
        assertEquals(1, shadowSensors.getListeners().size());
        controller.pause();
        // Pausing removes the listener, and resuming restores it while the accelerometer is
        // enabled.
        assertEquals(0, shadowSensors.getListeners().size());
        controller.resume();
        assertEquals(1, shadowSensors.getListeners().size());

        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {1f, 2f, 9.5f}).setTimestamp(77L).build());
        // The reading reaches the engine through GF2Accelerometer's native call, which the nested
        // shadow records.
        assertTrue(EngineShadow.calls.contains("sensor 1.0 2.0 9.5 77"));

        GF2BaseActivity.disableAccelerometer();
        controller.pause().resume();
        // Once disabled, a pause and resume don't register the listener again.
        assertEquals(0, shadowSensors.getListeners().size());
    }

    @Test
    public void keysGoToTheEngineFirstThenVolume() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int volume = 5;
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

        // When the engine doesn't take the key, volume keys move the music stream by one step and
        // count as handled.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(volume - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A key the engine leaves that isn't a volume key is reported as not handled.
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        EngineShadow.handlesKeys = true;
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        // When the engine claims the key the volume stays at 5, and the engine saw the key first.
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("key " + KeyEvent.KEYCODE_VOLUME_DOWN, EngineShadow.calls.get(0));
    }

    @Test
    public void linksAndOtherApps() {
        GF2BaseActivity.showBrowser("https://example.com/help");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/help", browser.getDataString());

        GameBaseActivity.requestAppRating();
        // Rating opens the store's market details page for the package.
        assertEquals("market://details?id=com.bradero.fabulous6", shadowOf(activity).getNextStartedActivity().getDataString());

        // tryOpenGHOSApp is false until the other package has a launcher activity; once it has,
        // that activity is started in a new task.
        assertFalse(GF2BaseActivity.tryOpenGHOSApp());
        ComponentName other = new ComponentName("com.bradero.gca", "com.bradero.gca.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, launcher);
        assertTrue(GF2BaseActivity.tryOpenGHOSApp());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(other, started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        GF2BaseActivity.quitApp();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void renderStartPreparesTheGameOnTheUiThread() {
        // Takes the renderer from GLSurfaceView's private mRenderer field and calls
        // onSurfaceCreated directly instead of waiting for a GL surface.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(GF2GLSurfaceView.mainView, "mRenderer");
        ShadowLog.clear();
        renderer.onSurfaceCreated(null, null);
        idle();
        // onSurfaceCreated hands the work to the UI thread, which runs on idle and logs
        // PrepareGame under the GF2BaseActivity tag.
        assertTrue(ShadowLog.getLogsForTag("GF2BaseActivity").stream().anyMatch(log -> log.msg.equals("PrepareGame")));
    }
}
