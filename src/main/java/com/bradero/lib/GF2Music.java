/*
 * Plays one background track at a time on a single MediaPlayer. The player is created and prepared
 * synchronously when a new path is asked for, and released on stop or end. currentPath, paused and
 * volume follow the player, so a repeat load of the same path is skipped, resume only follows a
 * pause, and a new player starts at the last volume set.
 */
package com.bradero.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

// Background music on one MediaPlayer. An absolute path is a file, any other path an asset.
public class GF2Music {
	private static final String TAG = "GF2Music";

	private final Context context;
	private MediaPlayer player;
	private String currentPath;
	private boolean paused;
	private float volume = 1.0f;

	public GF2Music(Context context) {
		this.context = context;
	}

	public void preloadBackgroundMusic(String path) {
		// Reuses the player for the same path; after a failed load player stays null, so the next
		// call for that path tries again.
		if (player == null || !path.equals(currentPath)) {
			end();
			player = createPlayer(path);
			currentPath = path;
		}
	}

	public void playBackgroundMusic(String path, boolean loop) {
		preloadBackgroundMusic(path);
		if (player == null) {
			return;
		}
		player.setLooping(loop);
		// Restarts from the beginning even when this track was already playing.
		player.seekTo(0);
		player.start();
		paused = false;
	}

	public void stopBackgroundMusic() {
		// A stopped player has to be prepared again before it can start, so it is let go.
		end();
	}

	public void pauseBackgroundMusic() {
		if (player != null && player.isPlaying()) {
			player.pause();
			paused = true;
		}
	}

	public void resumeBackgroundMusic() {
		// paused is set only by pauseBackgroundMusic, so a track that ended by itself is not
		// restarted here.
		if (player != null && paused) {
			player.start();
			paused = false;
		}
	}

	public void rewindBackgroundMusic() {
		if (player != null) {
			player.seekTo(0);
			player.start();
			paused = false;
		}
	}

	public boolean isBackgroundMusicPlaying() {
		return player != null && player.isPlaying();
	}

	public float getBackgroundVolume() {
		return volume;
	}

	public void setBackgroundVolume(float volume) {
		this.volume = volume;
		if (player != null) {
			player.setVolume(volume, volume);
		}
	}

	public void end() {
		if (player != null) {
			player.release();
		}
		player = null;
		currentPath = null;
		paused = false;
	}

	private MediaPlayer createPlayer(String path) {
		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			if (path.startsWith("/")) {
				mediaPlayer.setDataSource(path);
			} else {
				AssetFileDescriptor fd = context.getAssets().openFd(path);
				mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
			}
			mediaPlayer.prepare();
			mediaPlayer.setVolume(volume, volume);
			return mediaPlayer;
		} catch (Exception e) {
			Log.e(TAG, "Unable to load music " + path, e);
			mediaPlayer.release();
			return null;
		}
	}
}
