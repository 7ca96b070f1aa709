/*
 * Decodes two hex-encoded tone sequences once, in the constructor, and plays them through one
 * shared Nokia Sound object. When switching clips it stops and re-initialises that object rather
 * than creating another.
 */
package com.pridefen.league.match;

import com.pridefen.game.Feedback;
import com.nokia.mid.sound.Sound;

public class SoundPlayer implements Feedback {
	private byte[] startData;
	private byte[] endData;

	/**
	 * Turns each pair of hex digits into one byte. A trailing odd digit is dropped, so "0aF" gives
	 * the single byte 0x0A, and a pair that fails to parse stays 0.
	 */
	public byte[] decodeHex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			String z = s.substring(i * 2, i * 2 + 2);
			try {
				b[i] = (byte) Integer.parseInt(z, 16);
			} catch (NumberFormatException e) {
			}
		}
		return b;
	}

	public SoundPlayer() {
		try {
			startData = decodeHex("024a3a65b995dc8191a5d1d1e404006f18c310210310b0a310b69310bca310b25a16c9c106204189310b462158c42d1c85e51185b49685a51681085b2d02102d03102d0210b2930c210aa61842148c4000");
			endData = decodeHex("024a3a5ddda1a5cdd1b19404000d1cc59a81081a4000");
		} catch (Exception ex) {

		}
	}

	private Sound sound = null;

	public void playLose() {
	}

	public void playTheme() {
		if (sound != null) {
			sound.stop();
			sound.init(startData, Sound.FORMAT_TONE);
		} else {
			sound = new Sound(startData, Sound.FORMAT_TONE);
		}
		sound.play(0);
	}

	/**
	 * Until playTheme or playWhistle has run, sound is null and this does nothing.
	 */
	public void stopSound() {
		if (sound != null && sound.getState() == Sound.SOUND_PLAYING) {
			sound.stop();
		}
	}

	public void playWhistle() {
		if (sound != null) {
			sound.stop();
			sound.init(endData, Sound.FORMAT_TONE);
		} else {
			sound = new Sound(endData, Sound.FORMAT_TONE);
		}
		sound.play(1);
	}

	public void stop() {
	}
}
