/*
 * Drives MainActivityApo under Robolectric through its launcher intent and checks what a user
 * would see: the 25-row list, the title, the play/pause icon, the seek bar and chronometer labels,
 * notifications, toasts, stored prefs and the popup-menu actions that copy a sound to external
 * storage, share it or set it as a system sound. The state under test lives in statics
 * (AppConstantApo's parallel lists and aPlayUrl, PlayerServiceApo.mediaMsPlayer) and in the
 * default SharedPreferences, which tests both seed before start and read back afterwards. The
 * private helpers tap a row, read the button's drawable resource, read chronometer text, list
 * posted notifications and pick a popup item, so each assertion reads the same state the views
 * show.
 */
package com.midarel.docdev.apache207a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The jobs of shared/JOBS.md, run through MainActivityApo as the manifest launches it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityApoTest {
    /**
     * Application context, used for prefs, system services and the package manager.
     */
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric decodes no audio: every sound is 1.5 s long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        // The player is a static field, which is not rebuilt with each activity, so clearing it
        // makes every test begin with no player.
        PlayerServiceApo.mediaMsPlayer = null;
    }

    private MainActivityApo start() {
        // Starting from the launcher intent gives the activity the same action and category the
        // home screen would; setup() carries it through create, start, resume and visible before
        // returning.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivityApo.class, launcher).setup().get();
    }

    private static void tapRow(MainActivityApo activity, int row) {
        ListView list = activity.findViewById(R.id.listViewMain);
        // performItemClick needs a row view; one built from the adapter, with the row as both
        // position and id, fires the list's item-click listener as a real tap would.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private static int iconOf(MainActivityApo activity) {
        ImageButton button = activity.findViewById(R.id.imageButtonStartPause);
        // getCreatedFromResId gives the drawable resource the button's image came from, so tests
        // compare it against R.drawable.icon_play or icon_pause.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private static String text(MainActivityApo activity, int id) {
        // A 1500 ms sound is shown as "00:01", because the label drops the leftover 500 ms.
        return ((Chronometer) activity.findViewById(id)).getText().toString();
    }

    private List<Notification> notifications() {
        // A cancelled notification leaves this list, so an empty list means the playback
        // notification was removed.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void startShowsTheListAsksForStorageAndFocus() {
        MainActivityApo activity = start();
        ListView list = activity.findViewById(R.id.listViewMain);
        assertEquals(25, list.getCount());
        // Each row joins its 1-based number, two spaces and the title.
        assertEquals("1  Sound 1", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.textView1MP3Name)).getText().toString());
        // With nothing stored, the title starts at the first sound.
        assertEquals("Sound 1", activity.getTitle().toString());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The activity itself is the focus listener, which the focus-loss test later calls
        // directly.
        assertEquals(activity, shadowOf(audio).getLastAudioFocusRequest().listener);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void startRestoresTheRememberedTrackAndAutoplayWinsOverReplay() {
        // The remembered file goes under "lastListenedMediaNameMS" and its title under the package
        // name as key.
        AppConstantApo.putPrefText("lastListenedMediaNameMS", "m5.mp3", app);
        AppConstantApo.putPrefText(app.getPackageName(), "Sound 5", app);
        AppConstantApo.putPref(AppConstantApo.A_REPLAY_CHECKBOX, true, app);
        AppConstantApo.putPref(AppConstantApo.A_AUTOPLAYNEXT_CHECKBOX, true, app);
        MainActivityApo activity = start();
        assertEquals("Sound 5", activity.getTitle().toString());
        assertEquals("Last listened: Sound 5", ShadowToast.getTextOfLatestToast());
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBoxAutoplayNext)).isChecked());
        // With both boxes stored as checked, autoplay-next wins: replay is cleared both in the
        // view and in prefs.
        assertFalse(((CheckBox) activity.findViewById(R.id.checkBoxReplay)).isChecked());
        assertFalse(AppConstantApo.getPref(AppConstantApo.A_REPLAY_CHECKBOX, app));
    }

    @Test
    public void tapPlaysTheRowAndASecondTapStopsIt() {
        MainActivityApo activity = start();
        // Row 2 is the third sound, "Sound 3", played from m3.mp3.
        tapRow(activity, 2);
        assertTrue(PlayerServiceApo.mediaMsPlayer.isPlaying());
        assertEquals("Sound 3", activity.getTitle().toString());
        assertEquals(R.drawable.icon_pause, iconOf(activity));
        assertEquals(1, notifications().size());
        // The bar's maximum is the track length in ms.
        assertEquals(1500, ((SeekBar) activity.findViewById(R.id.seekBar1_music)).getMax());
        assertEquals("00:01", text(activity, R.id.chronometer2_finish));
        assertEquals(2, ((ListView) activity.findViewById(R.id.listViewMain)).getSelectedItemPosition());
        // Tapping stores the file name so the next start can restore it.
        assertEquals("m3.mp3", AppConstantApo.getPrefText("lastListenedMediaNameMS", app));

        // stop() on a player that is no longer started is an error on devices
        shadowOf(PlayerServiceApo.mediaMsPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // A second tap on the playing row stops it: the player is released and nulled, the icon
        // goes back to play, the notification is cancelled, and the bar and both labels reset to
        // zero.
        tapRow(activity, 2);
        assertNull(PlayerServiceApo.mediaMsPlayer);
        assertEquals(R.drawable.icon_play, iconOf(activity));
        assertTrue(notifications().isEmpty());
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.seekBar1_music)).getProgress());
        assertEquals("00:00", text(activity, R.id.chronometer1_start));
        assertEquals("00:00", text(activity, R.id.chronometer2_finish));
    }

    @Test
    public void tapOnAMissingSoundSaysFileNotFound() {
        MainActivityApo activity = start();
        // Pointing row 3 at a file that isn't there makes the activity report it and leave the
        // icon on play.
        AppConstantApo.Mediaisim.set(3, "missing.mp3");
        tapRow(activity, 3);
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_play, iconOf(activity));
    }

    @Test
    public void startPauseButtonStartsPausesAndResumes() {
        MainActivityApo activity = start();
        ImageButton button = activity.findViewById(R.id.imageButtonStartPause);
        // With no row tapped, the button plays the current track, the first one.
        button.performClick();
        assertTrue(PlayerServiceApo.mediaMsPlayer.isPlaying());
        assertEquals("Sound 1", activity.getTitle().toString());
        // The second click pauses without releasing, so the player still exists while the
        // notification is removed; the third click resumes and posts it again.
        button.performClick();
        assertFalse(PlayerServiceApo.mediaMsPlayer.isPlaying());
        assertEquals(R.drawable.icon_play, iconOf(activity));
        assertTrue(notifications().isEmpty());
        button.performClick();
        assertTrue(PlayerServiceApo.mediaMsPlayer.isPlaying());
        assertEquals(R.drawable.icon_pause, iconOf(activity));
        assertEquals(1, notifications().size());
    }

    @Test
    public void nextAndPreviousWrapAtBothEnds() {
        MainActivityApo activity = start();
        // Previous from index 0 wraps to index 24, "Sound 25"; next from 24 then wraps back to 0.
        activity.findViewById(R.id.imageButtonPrevious).performClick();
        assertEquals("Sound 25", activity.getTitle().toString());
        assertEquals("m25.mp3", AppConstantApo.aPlayUrl);
        activity.findViewById(R.id.imageButtonNext).performClick();
        assertEquals("Sound 1", activity.getTitle().toString());
        activity.findViewById(R.id.imageButtonNext).performClick();
        assertEquals("Sound 2", activity.getTitle().toString());
        activity.findViewById(R.id.imageButtonPrevious).performClick();
        assertEquals("Sound 1", activity.getTitle().toString());
    }

    @Test
    public void endOfTrackReplaysPlaysNextOrPicksAtRandom() {
        MainActivityApo activity = start();
        ((CheckBox) activity.findViewById(R.id.checkBoxReplay)).setChecked(true);
        // Starting on the last row makes autoplay-next wrap below.
        tapRow(activity, 24);
        // Faking the end of the track with replay checked plays the same track again.
        shadowOf(PlayerServiceApo.mediaMsPlayer).invokeCompletionListener();
        assertEquals("Sound 25", activity.getTitle().toString());
        assertTrue(PlayerServiceApo.mediaMsPlayer.isPlaying());

        ((CheckBox) activity.findViewById(R.id.checkBoxAutoplayNext)).setChecked(true);
        shadowOf(PlayerServiceApo.mediaMsPlayer).invokeCompletionListener();
        assertEquals("Sound 1", activity.getTitle().toString());
        shadowOf(PlayerServiceApo.mediaMsPlayer).invokeCompletionListener();
        assertEquals("Sound 2", activity.getTitle().toString());

        ((CheckBox) activity.findViewById(R.id.checkBoxAutoplayNext)).setChecked(false);
        shadowOf(PlayerServiceApo.mediaMsPlayer).invokeCompletionListener();
        int picked = AppConstantApo.Mediabaslik.indexOf(activity.getTitle().toString());
        assertEquals(AppConstantApo.Mediaisim.get(picked), AppConstantApo.aPlayUrl);
        assertTrue(PlayerServiceApo.mediaMsPlayer.isPlaying());
    }

    @Test
    public void boxesExcludeEachOtherAndComeBackAtTheNextStart() {
        MainActivityApo activity = start();
        CheckBox replay = activity.findViewById(R.id.checkBoxReplay);
        CheckBox autoplay = activity.findViewById(R.id.checkBoxAutoplayNext);
        replay.setChecked(true);
        // Checking one box unchecks the other, in both directions.
        autoplay.setChecked(true);
        assertFalse(replay.isChecked());
        replay.setChecked(true);
        assertFalse(autoplay.isChecked());

        // A second activity reads the prefs the first wrote, so the box checked last comes back.
        MainActivityApo again = start();
        assertTrue(((CheckBox) again.findViewById(R.id.checkBoxReplay)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.checkBoxAutoplayNext)).isChecked());
    }

    @Test
    public void seekBarAndLabelsFollowThePlayerAndSeek() {
        MainActivityApo activity = start();
        tapRow(activity, 0);
        // Idling the main looper for one second runs the posted updates, so progress reaches at
        // least 1000 and the elapsed label shows "00:01".
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        SeekBar bar = activity.findViewById(R.id.seekBar1_music);
        assertTrue(bar.getProgress() >= 1000);
        assertEquals("00:01", text(activity, R.id.chronometer1_start));

        bar.setProgress(400);
        // Setting the progress alone does not move the player; after the touch and idling, the
        // test expects the player at the bar's 400 ms.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(400, PlayerServiceApo.mediaMsPlayer.getCurrentPosition());
    }

    @Test
    public void notificationShowsTheTrackAndReopensTheActivity() {
        MainActivityApo activity = start();
        tapRow(activity, 2);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist before the notification is posted on it.
        assertNotNull(manager.getNotificationChannel("media_playback_channel"));
        Notification notification = notifications().get(0);
        assertEquals("media_playback_channel", notification.getChannelId());
        assertEquals("Sound 3", notification.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the notification reopens MainActivityApo.
        assertEquals(MainActivityApo.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    private static void menuItem(MainActivityApo activity, int row, int item) {
        ListView list = activity.findViewById(R.id.listViewMain);
        // Opens the row's config popup and runs the item by id, as a user's choice would.
        list.getAdapter().getView(row, null, list).findViewById(R.id.buttonConfig).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.getMenu().performIdentifierAction(item, 0);
    }

    private File saved(String name) {
        // The copy's path: external storage root, then aMusicPath, then the file name, e.g.
        // /Sounds/m3.mp3.
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + AppConstantApo.aMusicPath + name);
    }

    @Test
    public void menuSavesAndSharesTheSound() {
        MainActivityApo activity = start();
        menuItem(activity, 2, R.id.save);
        assertTrue(saved("m3.mp3").length() > 0);
        assertEquals("Sound 3 saved to /Sounds/m3.mp3", ShadowToast.getTextOfLatestToast());

        menuItem(activity, 4, R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("file://" + saved("m5.mp3").getPath(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // a copy that fails is neither reported as saved, shared nor registered
        assertTrue(saved("m7.mp3").mkdirs());
        // A directory already at the copy's path makes the copy of m7.mp3 fail.
        menuItem(activity, 6, R.id.save);
        assertFalse(ShadowToast.getTextOfLatestToast().contains("saved"));
        shadowOf(activity).clearNextStartedActivities();
        menuItem(activity, 6, R.id.share);
        assertNull(shadowOf(activity).getNextStartedActivity());
        menuItem(activity, 6, R.id.ringtone);
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
    }

    @Test
    public void menuRegistersAndSetsTheSound() {
        MainActivityApo activity = start();
        // Row 1 is m2.mp3; the copy is registered as a MediaStore row whose path, size and artist
        // are checked below.
        menuItem(activity, 1, R.id.ringtone);
        ShadowContentResolver.InsertStatement insert = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
        ContentValues row = insert.getContentValues();
        assertEquals(saved("m2.mp3").getPath(), row.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals(saved("m2.mp3").length(), (long) row.getAsLong(MediaStore.MediaColumns.SIZE));
        assertEquals("Sounds", row.getAsString(MediaStore.Audio.AudioColumns.ARTIST));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel whose id is the package name is the one that takes the new sound.
        Uri sound = manager.getNotificationChannel(app.getPackageName()).getSound();
        // the row just inserted, not the table: removeId throws when the sound has no row id
        assertEquals(insert.getUri(), ContentUris.removeId(sound));
        // After the sound is set, the activity opens the system sound settings.
        assertEquals(Settings.ACTION_SOUND_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        menuItem(activity, 1, R.id.notification);
        // The notification item writes the system notification sound, then reports "Sound set".
        assertEquals(Settings.System.getString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND),
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION).toString());
        assertEquals("Sound set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuAsksForWriteSettingsBeforeSettingASound() {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Denying the write-settings op for this app before start makes the menu ask for it.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        MainActivityApo activity = start();
        menuItem(activity, 0, R.id.ringtone);
        // Without the grant the activity sends the user to the write-settings screen and inserts
        // no row.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());

        // once granted, picking the item again sets the sound: the alarm's channel gets the new row
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The alarm item on row 2 inserts a row and sets it on the same channel.
        menuItem(activity, 2, R.id.alarm);
        Uri inserted = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(inserted, ContentUris.removeId(manager.getNotificationChannel(app.getPackageName()).getSound()));
    }

    @Test
    public void audioFocusLossPausesTheTrackAndItsRegainResumesIt() {
        MainActivityApo activity = start();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(audio).getLastAudioFocusRequest().listener;
        tapRow(activity, 2);
        // Half a second of play, so the resume below can be checked to keep the position.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // A transient loss pauses and shows the play icon; regaining focus resumes from at least
        // 500 ms on the same track.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(PlayerServiceApo.mediaMsPlayer.isPlaying());
        assertEquals(R.drawable.icon_play, iconOf(activity));
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(PlayerServiceApo.mediaMsPlayer.isPlaying());
        assertTrue(PlayerServiceApo.mediaMsPlayer.getCurrentPosition() >= 500);
        assertEquals("Sound 3", activity.getTitle().toString());

        // a track the user stopped stays stopped
        tapRow(activity, 2);
        // After the user stopped the track, losing and regaining focus must not create a player.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertNull(PlayerServiceApo.mediaMsPlayer);
    }

    @Test
    public void everyFourthTrackStartShowsTheInterstitial() throws Exception {
        MainActivityApo activity = start();
        // adsCount is private, so it is read through reflection.
        Field count = MainActivityApo.class.getDeclaredField("adsCount");
        count.setAccessible(true);
        tapRow(activity, 0);
        tapRow(activity, 1);
        // The count rises on every tap, including this second tap on row 1, which stops the track:
        // three taps give 3 and the fourth gives 0.
        tapRow(activity, 1);
        assertEquals(3, count.getInt(activity));
        tapRow(activity, 2);
        assertEquals(0, count.getInt(activity));
    }
}
