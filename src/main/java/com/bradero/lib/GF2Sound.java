/*
 * Plays sound effects through one SoundPool of eight streams, loading each path once and caching
 * its sound id. Every started stream id is recorded under its path, so stopEffect, stopAllEffects
 * and setEffectsVolume can reach the streams of a path. unloadEffect and end stop a path's streams
 * before its sound is unloaded.
 */
package com.bradero.lib;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Sound effects on a SoundPool. An absolute path is a file, any other path an asset.
public class GF2Sound {
	private static final String TAG = "GF2Sound";
	private static final int MAX_STREAMS = 8;

	private final Context context;
	private final SoundPool soundPool;
	/**
	 * Path to pool sound id; a failed load is not cached, so the next call for that path tries
	 * again.
	 */
	private final Map<String, Integer> soundIds = new HashMap<String, Integer>();
	/**
	 * Path to the stream ids of its plays; entries leave only through stopEffect.
	 */
	private final Map<String, List<Integer>> streamIds = new HashMap<String, List<Integer>>();
	private float volume = 1.0f;

	public GF2Sound(Context context) {
		this.context = context;
		soundPool = new SoundPool.Builder().setMaxStreams(MAX_STREAMS)
				.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
				.build();
	}

	// Returns the sound's id in the pool, 0 when it can't be loaded.
	public int preloadEffect(String path) {
		Integer soundId = soundIds.get(path);
		if (soundId == null) {
			try {
				soundId = path.startsWith("/") ? soundPool.load(path, 1)
						: soundPool.load(context.getAssets().openFd(path), 1);
			} catch (Exception e) {
				Log.e(TAG, "Unable to load effect " + path, e);
				return 0;
			}
			soundIds.put(path, soundId);
		}
		return soundId;
	}

	// Returns the id of the stream playing the effect, 0 when it isn't played.
	public int playEffect(String path, boolean loop) {
		int soundId = preloadEffect(path);
		if (soundId == 0) {
			return 0;
		}
		// Loop -1 repeats until stopped and 0 plays once, at priority 1 and rate 1.0. SoundPool
		// loads in the background, so a play right after the first load can give 0, which is
		// returned and not recorded.
		int streamId = soundPool.play(soundId, volume, volume, 1, loop ? -1 : 0, 1.0f);
		if (streamId != 0) {
			if (!streamIds.containsKey(path)) {
				streamIds.put(path, new ArrayList<Integer>());
			}
			streamIds.get(path).add(streamId);
		}
		return streamId;
	}

	public void stopEffect(String path) {
		List<Integer> streams = streamIds.remove(path);
		if (streams != null) {
			for (int streamId : streams) {
				soundPool.stop(streamId);
			}
		}
	}

	public void pauseEffect(int streamId) {
		soundPool.pause(streamId);
	}

	public void resumeEffect(int streamId) {
		soundPool.resume(streamId);
	}

	public float getEffectsVolume() {
		return volume;
	}

	public void setEffectsVolume(float volume) {
		this.volume = volume;
		// The stored volume covers later plays; streams already recorded are changed now.
		for (List<Integer> streams : streamIds.values()) {
			for (int streamId : streams) {
				soundPool.setVolume(streamId, volume, volume);
			}
		}
	}

	public void unloadEffect(String path) {
		stopEffect(path);
		Integer soundId = soundIds.remove(path);
		if (soundId != null) {
			soundPool.unload(soundId);
		}
	}

	public void stopAllEffects() {
		// Iterates over a copy because stopEffect removes each path from streamIds.
		for (String path : new ArrayList<String>(streamIds.keySet())) {
			stopEffect(path);
		}
	}

	public void pauseAllEffects() {
		// autoPause and autoResume act on every active stream in the pool, not only the recorded
		// ones.
		soundPool.autoPause();
	}

	public void resumeAllEffects() {
		soundPool.autoResume();
	}

	public void end() {
		// unloadEffect stops the effect's streams too, and every playing effect is loaded.
		for (String path : new ArrayList<String>(soundIds.keySet())) {
			unloadEffect(path);
		}
	}
}
