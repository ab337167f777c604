/*
 * Plays one background music track with MediaPlayer for native code, either from a file path or
 * from a byte range inside a resource file. Callers first store a source and loop count, then
 * switchMusicState(true) builds a new player and prepares it asynchronously. The prepared callback
 * starts playback and notifies native code, and the completion callback either replays the track
 * or reports its end. Lifecycle calls pause, resume and release that single player, and the source
 * settings are written to and read from a Bundle across recreation.
 */
package com.prinetia.gamelib;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MediaLink implements IJNILink {

	// ===========================================================
	// Constants
	// ===========================================================

	private static final String STATE_PLAYER_FMODE = "player fmode";
	private static final String STATE_PLAYER_FILE = "current track";
	private static final String STATE_PLAYER_STATUS = "player status";
	private static final String STATE_PLAYER_LOOP = "player loop count";
	private static final String STATE_PLAYER_VOLUME = "player volume";
	private static final String STATE_PLAYER_OFFSET = "player offset";
	private static final String STATE_PLAYER_SIZE = "player size";

	// ===========================================================
	// Fields
	// ===========================================================

	private static MediaLink sInstance = new MediaLink();
	private static String LOG_TAG = "MediaLink";
	
	public static String sResourceName;
	private String  mResourceName;
	
	private Activity mCtx;
	private String   mPlayerFile;
	private float    mPlayerVolume;
	private int 	 mPlayerLoop;
	private int      mPlayerOffset;
	private int      mPlayerSize;
	private boolean  mFromResource = false;
	private boolean  mPlayerPrepared = false;
	private RandomAccessFile mResourceFile;

	private MediaPlayer mMediaPlayer;

	// ===========================================================
	// Constructors
	// ===========================================================

	public MediaLink() {
		// Each construction replaces the shared instance, so getInstance returns the most recently
		// created MediaLink.
		MediaLink.sInstance = this;
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public static MediaLink getInstance() {
		return MediaLink.sInstance;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	void setResourceFile(String fileName) {
		// Path opened in resource mode; it must be set before playback starts with a source from
		// audioSetDataSourceFromResource.
		mResourceName = fileName;
	}
	
	/**
	 * Only records the source; nothing plays until switchMusicState(true), or resume with no
	 * player. The result is always true.
	 */
	public boolean audioSetDataSourceFromFile(String pFileName, int pLoopCount)
	{
		mPlayerFile = pFileName;
		mFromResource = false;
		mPlayerLoop = pLoopCount;
		return true;
	}
	
	/**
	 * Offset and size select a byte range of the file named by setResourceFile; as with the file
	 * source, playback is not started here.
	 */
	public boolean audioSetDataSourceFromResource(int pOffset, int pSize, int pLoopCount)
	{
		mPlayerOffset = pOffset;
		mPlayerSize   = pSize;
		mFromResource = true;
		mPlayerLoop = pLoopCount;
		return true;
	}	

	/**
	 * Set the volume of the {@link MediaPlayer}.
	 * 
	 * @param pValue
	 *            Value between 0.0f to 1.0f.
	 */
	public void audioSetVolume(float pValue) {
		// The value is kept even with no player, and playbackStart applies it to the next player
		// it creates.
		this.mPlayerVolume = pValue;
		this.applyVolume();
	}

	public void applyVolume() {
		if (this.mMediaPlayer != null)
			this.mMediaPlayer.setVolume(this.mPlayerVolume, this.mPlayerVolume);
	}
	
	private void playbackStart() throws IOException {
		// Releases any previous player first, so at most one MediaPlayer exists and a restart
		// begins from the top of the track.
		this.playbackStop();
		
		this.mMediaPlayer = new MediaPlayer();
		
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setVolume(mPlayerVolume, mPlayerVolume);
		if (mFromResource) {
			mResourceFile = new RandomAccessFile(mResourceName, "r");
	        final FileDescriptor fd = mResourceFile.getFD();
	        mMediaPlayer.setDataSource(fd, mPlayerOffset, mPlayerSize);
	        // The player keeps its own copy of the descriptor, so the file is closed at once.
	        mResourceFile.close();
		} else {
			// With an empty path the new player is left without a source and is never prepared, so
			// mPlayerPrepared stays false and resume will not start it.
			if(TextUtils.isEmpty(this.mPlayerFile))
			{
				Log.w(MediaLink.LOG_TAG, "Player source file is empty");
				return;
			}
			mMediaPlayer.setDataSource(this.mPlayerFile);
		}
		
		// Built-in looping is off because repeats are counted by hand in the completion listener.
		mMediaPlayer.setLooping(false);

		this.mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(final MediaPlayer pMediaPlayer) {
				mPlayerPrepared = true;
				MediaLink.nativeMusicTrackStarted();
				pMediaPlayer.start();
			}
		});

		this.mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(final MediaPlayer pMediaPlayer) {
				// Worked example: a count of 2 drops to 1 after the first play and the track
				// restarts, then drops to 0 and native code is told it finished. A count of 0
				// finishes after one play, and a negative count is never decremented, so the track
				// repeats indefinitely.
				if (mPlayerLoop > 0) --mPlayerLoop;
				if (mPlayerLoop == 0) {
					MediaLink.nativeMusicTrackFinished();
				} else pMediaPlayer.start();
			}
		});

		// Preparation runs asynchronously and start happens in onPrepared, so the caller returns
		// before any sound plays.
		this.mMediaPlayer.prepareAsync();
	}

	private void playbackStop() {
		if (this.mMediaPlayer != null) {
			this.mMediaPlayer.setOnCompletionListener(null);
			this.mMediaPlayer.release();
			this.mMediaPlayer = null;
			// The flag is reset with the player so resume does not call start on a released or
			// unprepared instance.
			this.mPlayerPrepared = false;
		}
	}
	
	public void switchMusicState(boolean pState) {
		if (pState) {
			try {
				this.playbackStart();
			} catch (IOException e) {
				// A failed open or data source is only logged; the new player stays in
				// mMediaPlayer unprepared.
				Log.e(MediaLink.LOG_TAG, "Could not start Playback!", e);
			}
			this.applyVolume();
		} else {
			if (this.mMediaPlayer != null)
				this.playbackStop();
			else
				Log.w(MediaLink.LOG_TAG, "Mediaplayer is not playing now");
		}
	}
	
	@Override
	public void setContext(Activity pCtx) {
		this.mCtx = pCtx;
	}
	
	@Override
	public void start() { 
	}

	@Override
	public void stop() {
		this.playbackStop();
	}

	@Override
	public void pause() {
		// Only a playing player is paused; a player still preparing is left alone and will start
		// once prepared.
		if (this.mMediaPlayer != null && this.mMediaPlayer.isPlaying()) {
			this.mMediaPlayer.pause();
		}
	}

	@Override
	public void resume() {
		// With no player, a fresh one is built from the stored source. A prepared, paused player
		// continues from its position; one still preparing starts once prepared.
		if (this.mMediaPlayer == null) {
			this.switchMusicState(true);
		} else if (this.mPlayerPrepared && !this.mMediaPlayer.isPlaying()) {
			this.applyVolume();
			this.mMediaPlayer.start();
		}

	}

	@Override
	public void saveState(final Bundle pOutState) {
		if (this.mMediaPlayer != null) {
			// Nothing is written when no player exists, so restoreState then reads the defaults:
			// not playing, no file and a loop count of -1.
			pOutState.putBoolean(MediaLink.STATE_PLAYER_STATUS, this.mMediaPlayer.isPlaying());
			pOutState.putString(MediaLink.STATE_PLAYER_FILE, this.mPlayerFile);
			pOutState.putInt(MediaLink.STATE_PLAYER_LOOP, this.mPlayerLoop);
			pOutState.putBoolean(MediaLink.STATE_PLAYER_FMODE, this.mFromResource);
			pOutState.putFloat(MediaLink.STATE_PLAYER_VOLUME, this.mPlayerVolume);
			pOutState.putInt(MediaLink.STATE_PLAYER_OFFSET, this.mPlayerOffset);
			pOutState.putInt(MediaLink.STATE_PLAYER_SIZE, this.mPlayerSize);
		}
	}

	@Override
	public void restoreState(final Bundle pSavedInstanceState) {
		// Only status, file and loop count are read, and the source is always restored in file
		// mode.
		final boolean lPlayerState = pSavedInstanceState.getBoolean(MediaLink.STATE_PLAYER_STATUS, false);
		final String lPlayerFile = pSavedInstanceState.getString(MediaLink.STATE_PLAYER_FILE);
		final int lLoopCount = pSavedInstanceState.getInt(MediaLink.STATE_PLAYER_LOOP, -1);

		// Restores only when no file source is already set, so an instance that kept its fields is
		// not restarted.
		if (TextUtils.isEmpty(this.mPlayerFile)) {
			this.audioSetDataSourceFromFile(lPlayerFile, lLoopCount);
			this.switchMusicState(lPlayerState);
		}

	}

	// ===========================================================
	// Methods
	// ===========================================================

	public static native void nativeMusicTrackStarted();

	/**
	 * Implemented in native code; called when the loop count reaches zero, while
	 * nativeMusicTrackStarted is called each time a player finishes preparing.
	 */
	public static native void nativeMusicTrackFinished();

}
