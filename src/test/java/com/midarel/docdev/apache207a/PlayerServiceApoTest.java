/*
 * Calls the static PlayerServiceApo helpers with no activity: pausePlayer toggling the shared
 * player, and getTimeString's minutes-and-seconds format.
 */
package com.midarel.docdev.apache207a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceApoTest {

    @Test
    public void pausePlayerPausesAndResumes() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        PlayerServiceApo.mediaMsPlayer = null;
        assertTrue(PlayerServiceApo.startPlayer(RuntimeEnvironment.getApplication(), "m1.mp3"));
        PlayerServiceApo.pausePlayer();
        assertFalse(PlayerServiceApo.mediaMsPlayer.isPlaying());
        // On a paused player the same call resumes it.
        PlayerServiceApo.pausePlayer();
        assertTrue(PlayerServiceApo.mediaMsPlayer.isPlaying());
    }

    @Test
    public void getTimeStringDropsWholeHours() {
        // 3725000 ms is 1 h 2 min 5 s; the hour is dropped, giving "02:05".
        assertEquals("02:05", PlayerServiceApo.getTimeString(3725000L));
        // Just under an hour stays "59:59".
        assertEquals("59:59", PlayerServiceApo.getTimeString(3599999L));
    }
}
