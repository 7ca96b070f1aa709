/*
 * Stand-in for the Nokia UI API's com.nokia.mid.sound.Sound, the phone's
 * speaker, which no registry serves and this machine does not have: it keeps
 * the sound's state and plays nothing.
 */
package com.nokia.mid.sound;

public class Sound {

	public static final int FORMAT_TONE = 1;
	public static final int SOUND_PLAYING = 0;
	public static final int SOUND_STOPPED = 1;

	private int state;

	public Sound(byte[] data, int type) {
		init(data, type);
	}

	public void init(byte[] data, int type) {
		state = SOUND_STOPPED;
	}

	/**
	 * This stub only marks the state; Nokia's Sound plays the tone and returns to stopped when it
	 * finishes.
	 */
	public void play(int loop) {
		state = SOUND_PLAYING;
	}

	public void stop() {
		state = SOUND_STOPPED;
	}

	public int getState() {
		return state;
	}
}
