/*
 * Checks how MediaLink plays music for the engine: tracks from a file path or from a byte range of
 * the data file, loop counts, volume, following the activity's pause and stop, and saving a track
 * in the instance state. Tracks are registered as one second long, so Robolectric's MediaPlayer
 * prepares and finishes them on the main looper's clock. The create listener collects every
 * player, and player() reads the latest one. The engine hears nativeMusicTrackStarted and
 * nativeMusicTrackFinished as printed lines.
 */
package com.lanmenix.ror3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;

import com.prinetia.gamelib.MediaLink;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MusicTest extends GameHost {
    private static final String TRACK = "/sdcard/music/theme.ogg";
    /**
     * Every MediaPlayer created during the test, in creation order.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    private MediaLink music;

    @Before
    public void hostTheMedia() throws Exception {
        // The host knows each track's length: one second, prepared at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TRACK), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Lets the tests reach the players that MediaLink creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // 4096 bytes cover the range at offset 1024 with length 2048, which ends at 3072.
        putDataFile(4096);
        launch();
        music = MediaLink.getInstance();
    }

    private MediaPlayer player() {
        return players.get(players.size() - 1);
    }

    private void play(int loops) {
        // Sets the track and its loop count; switching music on starts it, and idle runs the
        // preparation.
        music.audioSetDataSourceFromFile(TRACK, loops);
        music.switchMusicState(true);
        idle();
    }

    private int count(String line) {
        // Counts exact matches among the engine lines.
        return (int) engineLines().stream().filter(line::equals).count();
    }

    @Test
    public void aTrackPlaysAndTheEngineHearsItStartAndFinish() throws Exception {
        play(1);
        expectEngine("ror3: nativeMusicTrackStarted");
        assertTrue(player().isPlaying());
        // 1100 ms passes the one-second track, so it finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        expectEngine("ror3: nativeMusicTrackFinished");
    }

    @Test
    public void theLoopCountSetsHowOftenATrackPlays() {
        // Two loops of one second: after 1.1 s the track has not finished, and after 2.2 s it has
        // finished once.
        play(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(0, count("ror3: nativeMusicTrackFinished"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(1, count("ror3: nativeMusicTrackFinished"));

        // -1 loops without end: five more seconds bring no new finish, and the player keeps
        // playing.
        play(-1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(1, count("ror3: nativeMusicTrackFinished"));
        assertTrue(player().isPlaying());
    }

    @Test
    public void aTrackPlaysFromAByteRangeOfTheDataFile() throws Exception {
        // Names the data file's descriptor after its offset, so the range's data source can be
        // matched.
        DataSource.setFileDescriptorTransform((fd, offset) -> "data file at " + offset);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("data file at 1024"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Offset 1024, length 2048, one loop.
        music.audioSetDataSourceFromResource(1024, 2048, 1);
        music.switchMusicState(true);
        expectEngine("ror3: nativeMusicTrackStarted");
        assertEquals(DataSource.toDataSource("data file at 1024"), shadowOf(player()).getDataSource());
    }

    @Test
    public void volumePauseResumeAndStopWithTheActivity() {
        play(-1);
        music.audioSetVolume(0.25f);
        // The volume reaches the left channel as given.
        assertEquals(0.25f, shadowOf(player()).getLeftVolume(), 0);

        controller.pause();
        assertFalse(player().isPlaying());
        controller.resume();
        assertTrue(player().isPlaying());

        // Switching music off must leave no player to save.
        music.switchMusicState(false);
        assertNoPlayer();
        play(-1);
        // Stopping the activity must also leave no player.
        controller.pause().stop();
        assertNoPlayer();
    }

    @Test
    public void aTrackStillPreparingWhenTheActivityResumesPlaysOncePrepared() {
        // A 500 ms preparation delay keeps the player preparing through the pause and resume.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TRACK), new ShadowMediaPlayer.MediaInfo(1000, 500));
        play(-1);
        shadowOf(player()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT); // no call in a wrong state
        controller.pause().resume();
        // 600 ms covers the delay, and the player must play once prepared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(player().isPlaying());
    }

    private void assertNoPlayer() {
        Bundle state = new Bundle();
        music.saveState(state); // saves only a player's state
        // An empty bundle means no player is held.
        assertTrue(state.isEmpty());
    }

    @Test
    public void theTrackIsSavedWithTheInstanceStateAndRestoredInANewProcess() {
        play(3);
        Bundle state = new Bundle();
        // The track and its loop count are saved under these two keys.
        controller.saveInstanceState(state);
        assertEquals(TRACK, state.getString("current track"));
        assertEquals(3, state.getInt("player loop count"));

        MediaLink restored = new MediaLink(); // the process was gone
        // Restoring must create a player that plays the saved track.
        restored.restoreState(state);
        idle();
        assertTrue(player().isPlaying());
        assertEquals(DataSource.toDataSource(TRACK), shadowOf(player()).getDataSource());
    }
}
