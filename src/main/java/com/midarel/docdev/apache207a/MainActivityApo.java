/*
 * Drives a single-screen audio player over a fixed list of 25 bundled tracks. Two parallel lists
 * in AppConstantApo hold file names and titles, and aPlayTitle and aPlayUrl hold the current
 * track. List taps, the previous, next and play/pause buttons, track completion and audio-focus
 * changes all move that shared state and then call msPlayNewFile or the start/pause listener.
 * Playback itself goes through PlayerServiceApo and its static mediaMsPlayer. The seek bar and
 * chronometers are refreshed by a self-rescheduling handler task, and banner and interstitial ads
 * are loaded alongside.
 */
package com.midarel.docdev.apache207a;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Random;

public class MainActivityApo extends Activity implements
        OnAudioFocusChangeListener {

    MainAdapterApo adapter;
    ListView listViewMain;
    CheckBox checkBoxReplayMS, checkBoxViewAutoplayNextMS, imageButtonRepeatMS;
    ImageButton msImageButtonStartPause, msImageButtonNext,
            msImageButtonPrevious;
    /**
     * Static so that the static updateMP3TimeBar and startPlayerProgressUpdater can reach these
     * views without an activity instance.
     */
    private static Chronometer msStartChronometer, msFinishChronometer;
    /**
     * Created on the thread that loads the class, normally the main thread, so the progress task
     * posted here runs on the UI thread.
     */
    private static final Handler handlerMS = new Handler();
    private static SeekBar seekBarProgress;
    private AudioManager audioManagerConf;
    private InterstitialAd admobInterstitialAd;
    /**
     * Looks up the file name by the tapped row's index in Mediaisim, so the adapter rows must stay
     * in the same order as Mediabaslik and Mediaisim.
     */
    AdapterView.OnItemClickListener msListenerListView = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemView,
                                int positionListView, long id) {
            // tapping the track that is currently playing stops it
            if (PlayerServiceApo.mediaMsPlayer != null
                    && PlayerServiceApo.mediaMsPlayer.isPlaying()
                    && AppConstantApo.aPlayUrl != null
                    && AppConstantApo.aPlayUrl
                    .equalsIgnoreCase(AppConstantApo.Mediaisim
                            .get(positionListView))) {
                stopMediaPlayer();
            } else {
                PlayerServiceApo.stopPlayer(getApplicationContext());
                // The title comes from the adapter row and the URL from Mediaisim at the same
                // index, which keeps them paired.
                AppConstantApo.aPlayTitle = parent.getItemAtPosition(positionListView).toString();
                AppConstantApo.aPlayUrl = AppConstantApo.Mediaisim
                        .get(positionListView);
                msPlayNewFile();
                // Only a tap that starts a new track counts towards the interstitial threshold.
                checkAdsCount();
            }
            // Runs on every tap, whether it stopped a track or started one, and replaces the held
            // interstitial with a freshly requested one.
            loadFullPageAds();
        }
    };
    /**
     * Chooses what plays after a track ends. Replay takes precedence over autoplay-next, and a
     * random track plays when neither is set.
     */
    MediaPlayer.OnCompletionListener msListenerMP3Complete = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            stopMediaPlayer();
            if (AppConstantApo.getPref(
                    AppConstantApo.A_REPLAY_CHECKBOX,
                    MainActivityApo.this.getApplicationContext())) {
                // aPlayTitle and aPlayUrl are unchanged at this point, so the same file is started
                // again.
                msPlayNewFile();
            } else {
                if (AppConstantApo.getPref(
                        AppConstantApo.A_AUTOPLAYNEXT_CHECKBOX,
                        MainActivityApo.this.getApplicationContext())) {
                    // If the title is not found, z stays 0 and playback restarts from the first
                    // track.
                    int z = 0;
                    for (int i = 0; i < AppConstantApo.Mediabaslik.size(); i++)
                        if (AppConstantApo.Mediabaslik.get(i).equalsIgnoreCase(
                                AppConstantApo.aPlayTitle)) {
                            z = i + 1;
                            break;
                        }
                    // With 25 tracks, a finished track at index 24 gives z = 25, which is not
                    // below 25, so the else branch wraps to index 0.
                    if (z < AppConstantApo.Mediabaslik.size()) {
                        AppConstantApo.aPlayTitle = AppConstantApo.Mediabaslik
                                .get(z);
                        AppConstantApo.aPlayUrl = AppConstantApo.Mediaisim
                                .get(z);
                        msPlayNewFile();
                    } else {
                        if (AppConstantApo.Mediabaslik.size() > 0) {
                            AppConstantApo.aPlayTitle = AppConstantApo.Mediabaslik
                                    .get(0);
                            AppConstantApo.aPlayUrl = AppConstantApo.Mediaisim
                                    .get(0);
                            msPlayNewFile();
                        }
                    }
                } else {
                    // neither replay nor autoplay-next: pick a random track
                    Random rand = new Random();
                    // nextInt picks an index in [0, size), and the same index is used in both
                    // lists. It can repeat the track that just ended.
                    int r = rand.nextInt(AppConstantApo.Mediaisim.size());
                    AppConstantApo.aPlayTitle = AppConstantApo.Mediabaslik
                            .get(r);
                    AppConstantApo.aPlayUrl = AppConstantApo.Mediaisim.get(r);
                    msPlayNewFile();
                }
            }
        }
    };
    /**
     * Steps back one track and wraps to the last. If the title is at index 0, z = -1 and the first
     * branch plays index size - 1, so with 25 tracks that is 24. If the title is not found, z
     * stays 0 and index 0 plays.
     */
    View.OnClickListener msListenerPrevious = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int z = 0;
            for (int i = 0; i < AppConstantApo.Mediabaslik.size(); i++) {
                if (AppConstantApo.Mediabaslik.get(i).equalsIgnoreCase(AppConstantApo.aPlayTitle)) {
                    z = i - 1;
                    break;
                }
            }
            if (z < 0 || !(AppConstantApo.Mediabaslik.size() > z)) {
                z = AppConstantApo.Mediabaslik.size() - 1;
                AppConstantApo.aPlayTitle = AppConstantApo.Mediabaslik
                        .get(z);
                AppConstantApo.aPlayUrl = AppConstantApo.Mediaisim
                        .get(z);
                msPlayNewFile();
            } else {
                AppConstantApo.aPlayTitle = AppConstantApo.Mediabaslik
                        .get(z);
                AppConstantApo.aPlayUrl = AppConstantApo.Mediaisim
                        .get(z);
                msPlayNewFile();
            }
        }
    };
    /**
     * Steps forward one track and wraps to the first. A title at the last index gives z = size,
     * which falls to index 0, and a title that is not found also leaves z at 0.
     */
    View.OnClickListener msListenerNext = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int z = 0;
            for (int i = 0; i < AppConstantApo.Mediabaslik.size(); i++) {
                if (AppConstantApo.Mediabaslik.get(i).equalsIgnoreCase(
                        AppConstantApo.aPlayTitle)) {
                    z = i + 1;
                    break;
                }
            }
            if (z < AppConstantApo.Mediabaslik.size()) {
                AppConstantApo.aPlayTitle = AppConstantApo.Mediabaslik
                        .get(z);
                AppConstantApo.aPlayUrl = AppConstantApo.Mediaisim
                        .get(z);
                msPlayNewFile();
            } else {
                AppConstantApo.aPlayTitle = AppConstantApo.Mediabaslik
                        .get(0);
                AppConstantApo.aPlayUrl = AppConstantApo.Mediaisim
                        .get(0);
                msPlayNewFile();
            }
        }
    };
    /**
     * Toggles the existing player when there is one. With no player it starts the current track
     * from scratch. onAudioFocusChange reuses this listener to pause and resume.
     */
    View.OnClickListener msListenerStartPause = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (PlayerServiceApo.mediaMsPlayer != null) {
                if (PlayerServiceApo.mediaMsPlayer.isPlaying()) {
                    PlayerServiceApo.mediaMsPlayer.pause();
                    msImageButtonStartPause
                            .setImageResource(R.drawable.icon_play);
                    // The notification is cancelled while paused and posted again on resume.
                    closeNotification();
                } else {
                    PlayerServiceApo.mediaMsPlayer.start();
                    msImageButtonStartPause
                            .setImageResource(R.drawable.icon_pause);
                    PlayerServiceApo
                            .playerNotification(getApplicationContext());
                    // Reattached on resume so that completion still drives the replay, next or
                    // random logic.
                    PlayerServiceApo.mediaMsPlayer
                            .setOnCompletionListener(msListenerMP3Complete);
                }
                // Called after either branch. After a resume it restarts the one-second progress
                // loop, which stops rescheduling itself while paused.
                updateMP3TimeBar();
                setHighlightMS();
            } else {
                msPlayNewFile();
            }
        }
    };
    /**
     * Seeks on every touch event, including each move during a drag, but only while playing.
     * Progress is in milliseconds because updateMP3TimeBar sets the bar's max to the track
     * duration.
     */
    View.OnTouchListener listenerTouchSeekBarProg = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (PlayerServiceApo.mediaMsPlayer != null
                    && PlayerServiceApo.mediaMsPlayer.isPlaying()) {
                SeekBar sb = (SeekBar) v;
                PlayerServiceApo.mediaMsPlayer
                        .seekTo(sb.getProgress());
            }
            // Returning false lets the SeekBar still handle the touch itself and move its thumb.
            return false;
        }
    };
    /**
     * Replay and autoplay-next exclude each other. Checking one unchecks the other, which fires
     * that box's listener with false, stores false and blackens its background.
     */
    CompoundButton.OnCheckedChangeListener listenerCheckBoxReplay = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button,
                                     boolean isChecked) {
            if (isChecked) {
                checkBoxViewAutoplayNextMS.setChecked(false);
                AppConstantApo.putPref(
                        AppConstantApo.A_REPLAY_CHECKBOX,
                        true,
                        MainActivityApo.this.getApplicationContext());
            } else {
                AppConstantApo.putPref(
                        AppConstantApo.A_REPLAY_CHECKBOX,
                        false,
                        MainActivityApo.this.getApplicationContext());
                checkBoxReplayMS
                        .setBackgroundResource(R.color.black);
            }
        }
    };
    /**
     * Mirrors the replay listener, with the two checkboxes and preference keys swapped.
     */
    CompoundButton.OnCheckedChangeListener listenerCheckBoxAutoplayNext = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button,
                                     boolean isChecked) {
            if (isChecked) {
                checkBoxReplayMS.setChecked(false);
                AppConstantApo.putPref(
                        AppConstantApo.A_AUTOPLAYNEXT_CHECKBOX,
                        true,
                        MainActivityApo.this.getApplicationContext());
            } else {
                AppConstantApo.putPref(
                        AppConstantApo.A_AUTOPLAYNEXT_CHECKBOX,
                        false,
                        MainActivityApo.this.getApplicationContext());
                checkBoxViewAutoplayNextMS
                        .setBackgroundResource(R.color.black);
            }
        }
    };
    /**
     * Counts the ad-eligible events since the last interstitial was shown. It is reset only when
     * one is actually shown.
     */
    private int adsCount = 0;
    /**
     * Set only when a focus loss paused a playing track, so that a later focus gain does not start
     * playback the user had paused.
     */
    private boolean pausedByFocusLoss = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Notification channels exist only from Android O on. The channel is created with low
        // importance under a fixed id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                    "media_playback_channel", getString(R.string.uygulama_isim), NotificationManager.IMPORTANCE_LOW));
        }

        // Must run before the adapter is built and before any listener uses the lists, because it
        // fills both lists and selects the current track.
        msMainDataList();

        msImageButtonStartPause = findViewById(R.id.imageButtonStartPause);
        msImageButtonNext = findViewById(R.id.imageButtonNext);
        msImageButtonPrevious = findViewById(R.id.imageButtonPrevious);

        seekBarProgress = findViewById(R.id.seekBar1_music);
        msStartChronometer = findViewById(R.id.chronometer1_start);
        msFinishChronometer = findViewById(R.id.chronometer2_finish);

        seekBarProgress.setOnTouchListener(listenerTouchSeekBarProg);

        checkBoxReplayMS = findViewById(R.id.checkBoxReplay);
        checkBoxReplayMS
                .setOnCheckedChangeListener(listenerCheckBoxReplay);

        checkBoxViewAutoplayNextMS = findViewById(R.id.checkBoxAutoplayNext);
        checkBoxViewAutoplayNextMS
                .setOnCheckedChangeListener(listenerCheckBoxAutoplayNext);

        // Restores the checkbox states. If both preferences are stored true, autoplay-next wins
        // and replay is written back as false.
        try {
            if (AppConstantApo.getPref(
                    AppConstantApo.A_REPLAY_CHECKBOX,
                    this.getApplicationContext()))
                checkBoxReplayMS.setChecked(true);
            if (AppConstantApo.getPref(
                    AppConstantApo.A_AUTOPLAYNEXT_CHECKBOX,
                    this.getApplicationContext())) {
                checkBoxReplayMS.setChecked(false);
                AppConstantApo.putPref(
                        AppConstantApo.A_REPLAY_CHECKBOX,
                        false, this.getApplicationContext());
                checkBoxViewAutoplayNextMS.setChecked(true);
                AppConstantApo.putPref(AppConstantApo.A_AUTOPLAYNEXT_CHECKBOX,
                        true, this.getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        msImageButtonStartPause.setOnClickListener(msListenerStartPause);
        msImageButtonPrevious.setOnClickListener(msListenerPrevious);

        msImageButtonNext.setOnClickListener(msListenerNext);
        listViewMain = findViewById(R.id.listViewMain);
        adapter = new MainAdapterApo(this, AppConstantApo.Mediabaslik);
        listViewMain.setAdapter(adapter);
        listViewMain.setOnItemClickListener(msListenerListView);

        // Repeats the exclusion at the preference level after the listeners have run, so the
        // stored state again has autoplay-next true and replay false.
        if (AppConstantApo.getPref(AppConstantApo.A_AUTOPLAYNEXT_CHECKBOX, this.getApplicationContext())) {
            AppConstantApo.putPref(AppConstantApo.A_REPLAY_CHECKBOX, false, this.getApplicationContext());
            AppConstantApo.putPref(AppConstantApo.A_AUTOPLAYNEXT_CHECKBOX, true, this.getApplicationContext());
        }
        initAdvertConfig();
        // Counts the activity start itself, so from a fresh start three list taps that start new
        // tracks bring the count to 4.
        checkAdsCount();
        initAudioManagerMS();

        // The last title is stored under the package name as its key by msPlayNewFile.
        String msLast = AppConstantApo.getPrefText(getPackageName(), getApplicationContext());
        if (msLast != null && !msLast.equalsIgnoreCase("yeni")) {
            // indexOf returns -1 for a title that is no longer in the list, so position becomes 0.
            // A found title at index i scrolls to row i + 1.
            final int position = AppConstantApo.Mediabaslik.indexOf(msLast) + 1;
            // Posted so that the scroll runs after the ListView has been laid out.
            listViewMain.post(new Runnable() {
                @Override
                public void run() {
                    listViewMain.smoothScrollToPosition(position);
                }
            });
            Toast.makeText(getApplicationContext(), getString(R.string.last_listened) + " " + msLast, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Syncs the seek bar and times with any player that kept running while the activity was
        // not visible.
        updateMP3TimeBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PlayerServiceApo.mediaMsPlayer != null
                && PlayerServiceApo.mediaMsPlayer.isPlaying()) {
            msImageButtonStartPause.setImageResource(R.drawable.icon_pause);
        } else {
            msImageButtonStartPause.setImageResource(R.drawable.icon_play);
            // When nothing is playing, any leftover playback notification is removed.
            closeNotification();
        }
        setTitle(AppConstantApo.aPlayTitle);
    }

    @Override
    protected void onDestroy() {
        // Releases the focus that initAudioManagerMS requested in onCreate.
        audioManagerConf.abandonAudioFocus(this);
        super.onDestroy();
    }

    /**
     * Starts aPlayUrl and then saves it. The save has to come before setHighlightMS, because
     * getPosition reads the saved URL to choose the highlighted row.
     */
    private void msPlayNewFile() {
        // startPlayer reports through its boolean whether the file could be started. On false, the
        // play icon and a not-found toast are shown instead.
        if (PlayerServiceApo.startPlayer(
                this.getApplicationContext(), AppConstantApo.aPlayUrl)) {
            msImageButtonStartPause.setImageResource(R.drawable.icon_pause);
            PlayerServiceApo
                    .playerNotification(this.getApplicationContext());
            // Attached to the player held after startPlayer, so completion of the new track
            // reaches msListenerMP3Complete.
            PlayerServiceApo.mediaMsPlayer
                    .setOnCompletionListener(msListenerMP3Complete);
            updateMP3TimeBar();

        } else {
            msImageButtonStartPause.setImageResource(R.drawable.icon_play);
            Toast.makeText(this.getApplicationContext(),
                    this.getResources().getString(R.string.fileNotFound),
                    Toast.LENGTH_LONG).show();
        }
        // The title and the last-listened values are saved even when starting failed.
        setTitle(AppConstantApo.aPlayTitle);
        AppConstantApo.putPrefText(getPackageName(), AppConstantApo.aPlayTitle, getApplicationContext());
        // This key is what getPosition looks up, so the next launch resumes from this file.
        AppConstantApo.putPrefText("lastListenedMediaNameMS",
                AppConstantApo.aPlayUrl, this.getApplicationContext());
        setHighlightMS();
    }

    private void setHighlightMS() {
        // Taking focus from touch mode lets the selector highlight the selected row.
        listViewMain.requestFocusFromTouch();
        listViewMain.setSelection(getPosition());
        listViewMain.setSelector(R.drawable.selector);
        listViewMain.requestFocus();
    }

    private void stopMediaPlayer() {
        PlayerServiceApo.stopPlayer(getApplicationContext());
        msImageButtonStartPause.setImageResource(R.drawable.icon_play);
        closeNotification();
        // Zeroes the bar and both times if no player remains after stopping. Otherwise it
        // refreshes them from the remaining player.
        updateMP3TimeBar();
    }

    private void closeNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same id as the playback notification, so pausing or stopping removes it.
        nm.cancel(AppConstantApo.NOTIFICATION_ID);
    }

    /**
     * Sets the bar range to the track duration in milliseconds and shows the total time, then
     * starts the per-second position updates.
     */
    public static void updateMP3TimeBar() {
        if (PlayerServiceApo.mediaMsPlayer != null) {
            int totalDuration = PlayerServiceApo.mediaMsPlayer
                    .getDuration();
            seekBarProgress.setMax(totalDuration);
            msFinishChronometer.setText(PlayerServiceApo
                    .getTimeString(totalDuration));
            startPlayerProgressUpdater();
        } else {
            seekBarProgress.setProgress(0);
            msFinishChronometer.setText(PlayerServiceApo.getTimeString(0L));
            msStartChronometer.setText(PlayerServiceApo.getTimeString(0L));
        }
    }

    /**
     * Reschedules itself every 1000 ms only while the player reports playing. Once it stops
     * playing, the chain ends without posting again.
     */
    private static void startPlayerProgressUpdater() {
        if (PlayerServiceApo.mediaMsPlayer != null
                && PlayerServiceApo.mediaMsPlayer.isPlaying()) {
            int mCurrentPosition = PlayerServiceApo.mediaMsPlayer
                    .getCurrentPosition();
            seekBarProgress.setProgress(mCurrentPosition);
            msStartChronometer.setText(PlayerServiceApo
                    .getTimeString(mCurrentPosition));
            // Re-checked after reading the position. If playback has stopped by now, the else
            // branch zeroes the bar and both times.
            if (PlayerServiceApo.mediaMsPlayer.isPlaying()) {
                // refresh the progress once per second while playing
                Runnable updater = new Runnable() {
                    @Override
                    public void run() {
                        startPlayerProgressUpdater();
                    }
                };
                handlerMS.postDelayed(updater, 1000L);
            } else {
                PlayerServiceApo.mediaMsPlayer.pause();
                seekBarProgress.setProgress(0);
                msStartChronometer.setText(PlayerServiceApo
                        .getTimeString(0L));
                msFinishChronometer.setText(PlayerServiceApo
                        .getTimeString(0L));
            }
        }
    }

    private void initAdvertConfig() {
        // Initialises the ads SDK before the banner and the first interstitial request are made.
        MobileAds.initialize(this, getString(R.string.reklam_id));
        AdView mAdView = findViewById(R.id.adViewPlayerActivity);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        loadFullPageAds();
    }

    /**
     * Does nothing once ads are removed. With the threshold of 4, an interstitial is tried on the
     * fourth event and every one after it until one is shown.
     */
    private void checkAdsCount() {
        if (!AppConstantApo.areAdsRemoved) {
            adsCount = adsCount + 1;
            if (adsCount >= 4)
                displayAdmobInterstitial();
        }
    }

    /**
     * Any exception from creating or loading the interstitial is caught and printed, so an ad
     * failure never stops playback.
     */
    private void loadFullPageAds() {
        try {
            admobInterstitialAd = new InterstitialAd(this);
            admobInterstitialAd.setAdUnitId(getString(R.string.reklam_Flpg));
            AdRequest adRequest = new AdRequest.Builder().build();
            admobInterstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void displayAdmobInterstitial() {
        // If no interstitial has loaded yet, nothing happens and adsCount keeps its value, so the
        // next counted event tries again.
        if (admobInterstitialAd.isLoaded()) {
            admobInterstitialAd.show();
            adsCount = 0;
            // Requests the next interstitial right away, because the one just shown has been used.
            loadFullPageAds();
        }
    }

    /**
     * The AudioManager focus-gain constants are positive and the loss constants are negative. Any
     * loss pauses a playing track; the next gain resumes it only if that loss paused it.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // A gain resumes only when a loss set the flag and the player is still paused. The flag is
        // then cleared either way.
        if (focusChange > 0) {
            if (pausedByFocusLoss && PlayerServiceApo.mediaMsPlayer != null
                    && !PlayerServiceApo.mediaMsPlayer.isPlaying()) {
                msListenerStartPause.onClick(msImageButtonStartPause);
            }
            pausedByFocusLoss = false;
        } else if (PlayerServiceApo.mediaMsPlayer != null
                && PlayerServiceApo.mediaMsPlayer.isPlaying()) {
            pausedByFocusLoss = true;
            // Goes through the start/pause listener, so the icon, notification and progress
            // display follow the pause.
            msListenerStartPause.onClick(msImageButtonStartPause);
        }
    }

    /**
     * Focus is requested once, when the activity is created, and abandoned when it is destroyed.
     * Later changes arrive through onAudioFocusChange.
     */
    private void initAudioManagerMS() {
        audioManagerConf = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Requests permanent focus on the music stream with this activity as the listener.
        audioManagerConf.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Fills both lists with 25 entries in the same order, so index i of Mediaisim is the file for
     * the title at index i of Mediabaslik. Both lists are cleared first, so recreating the
     * activity does not add duplicates.
     */
    private void msMainDataList() {
        AppConstantApo.Mediaisim.clear();
        AppConstantApo.Mediabaslik.clear();
        AppConstantApo.Mediaisim.add("m1.mp3");
        AppConstantApo.Mediabaslik.add(getString(R.string.m1));
        AppConstantApo.Mediaisim.add("m2.mp3");
        AppConstantApo.Mediabaslik.add(getString(R.string.m2));
        AppConstantApo.Mediaisim.add("m3.mp3");
        AppConstantApo.Mediabaslik.add(getString(R.string.m3));
        AppConstantApo.Mediaisim.add("m4.mp3");
        AppConstantApo.Mediabaslik.add(getString(R.string.m4));
        AppConstantApo.Mediaisim.add("m5.mp3");
        AppConstantApo.Mediabaslik.add(getString(R.string.m5));
        AppConstantApo.Mediaisim.add("m6.mp3");
        AppConstantApo.Mediabaslik.add(getString(R.string.m6));
        AppConstantApo.Mediaisim.add("m7.mp3");
        AppConstantApo.Mediabaslik.add(getString(R.string.m7));
        AppConstantApo.Mediaisim.add("m8.mp3");
        AppConstantApo.Mediabaslik.add(getString(R.string.m8));
        AppConstantApo.Mediaisim.add("m9.mp3");
        AppConstantApo.Mediabaslik.add(getString(R.string.m9));
        AppConstantApo.Mediaisim.add("m10.mp3");
        AppConstantApo.Mediabaslik.add(getString(R.string.m10));
        AppConstantApo.Mediaisim.add("m11.mp3");
        AppConstantApo.Mediabaslik.add(getString(R.string.m11));
        AppConstantApo.Mediaisim.add("m12.mp3");
        AppConstantApo.Mediabaslik.add(getString(R.string.m12));
        AppConstantApo.Mediaisim.add("m13.mp3");
        AppConstantApo.Mediabaslik.add(getString(R.string.m13));
        AppConstantApo.Mediaisim.add("m14.mp3");
        AppConstantApo.Mediabaslik.add(getString(R.string.m14));
        AppConstantApo.Mediaisim.add("m15.mp3");
        AppConstantApo.Mediabaslik.add(getString(R.string.m15));
        AppConstantApo.Mediaisim.add("m16.mp3");
        AppConstantApo.Mediabaslik.add(getString(R.string.m16));
        AppConstantApo.Mediaisim.add("m17.mp3");
        AppConstantApo.Mediabaslik.add(getString(R.string.m17));
        AppConstantApo.Mediaisim.add("m18.mp3");
        AppConstantApo.Mediabaslik.add(getString(R.string.m18));
        AppConstantApo.Mediaisim.add("m19.mp3");
        AppConstantApo.Mediabaslik.add(getString(R.string.m19));
        AppConstantApo.Mediaisim.add("m20.mp3");
        AppConstantApo.Mediabaslik.add(getString(R.string.m20));
        AppConstantApo.Mediaisim.add("m21.mp3");
        AppConstantApo.Mediabaslik.add(getString(R.string.m21));
        AppConstantApo.Mediaisim.add("m22.mp3");
        AppConstantApo.Mediabaslik.add(getString(R.string.m22));
        AppConstantApo.Mediaisim.add("m23.mp3");
        AppConstantApo.Mediabaslik.add(getString(R.string.m23));
        AppConstantApo.Mediaisim.add("m24.mp3");
        AppConstantApo.Mediabaslik.add(getString(R.string.m24));
        AppConstantApo.Mediaisim.add("m25.mp3");
        AppConstantApo.Mediabaslik.add(getString(R.string.m25));

        // Runs after the lists are filled, because it indexes into them.
        mediaPosition();
        AppConstantApo.verifyStoragePermissions(this);
    }

    /**
     * Stops any player left over from before and makes the saved track, or the first one, current
     * without starting it.
     */
    private void mediaPosition() {
        PlayerServiceApo.stopPlayer(getApplicationContext());
        int msPosition = getPosition();
        AppConstantApo.aPlayTitle = AppConstantApo.Mediabaslik.get(msPosition);
        AppConstantApo.aPlayUrl = AppConstantApo.Mediaisim.get(msPosition);
    }

    private int getPosition() {
        // Looks up the file name saved by msPlayNewFile. If none is saved or it is not in the
        // list, indexOf gives -1 and the position falls back to 0.
        int positionMS = AppConstantApo.Mediaisim.indexOf(AppConstantApo.getPrefText("lastListenedMediaNameMS", getApplicationContext()));
        if (positionMS < 0) return 0;
        return positionMS;
    }


}
