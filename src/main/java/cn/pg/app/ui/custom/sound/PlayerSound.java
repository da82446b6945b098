/*
 * Owns at most one MediaPlayer at a time. playUrl first releases any earlier player through stop,
 * then prepares a new one asynchronously and starts it from the prepared callback. Both public
 * methods and that callback lock on the same instance. The callback compares its player with the
 * current field, so a player that was released meanwhile is never started.
 */
package cn.pg.app.ui.custom.sound;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays a voice note from a URL with a MediaPlayer (prepared asynchronously, started once prepared).
 * {@link #stop()} may be called at any time and from any thread.
 */
public class PlayerSound {

	private static final String TAG = "PlayerSound";

	private MediaPlayer mediaPlayer;

	public PlayerSound() {
	}

	/**
	 * Stops any current playback and starts playing the given URL once it is prepared.
	 */
	public synchronized void playUrl(String url) {
		stop();
		final MediaPlayer player = new MediaPlayer();
		// Stored before prepareAsync, so a stop() that arrives while preparation runs can still
		// release this player.
		mediaPlayer = player;
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				synchronized (PlayerSound.this) {
					// A stop() or a newer playUrl() in the meantime has released this player.
					if (mp == mediaPlayer) {
						mp.start();
					}
				}
			}
		});
		try {
			player.setDataSource(url);
			player.prepareAsync();
		} catch (Exception e) {
			Log.w(TAG, "cannot play " + url, e);
			// Clears the field and releases the half-set-up player, so a bad URL leaves nothing
			// playing and nothing held.
			stop();
		}
	}

	/**
	 * Stops playback and releases the player. Does nothing when nothing is playing.
	 */
	public synchronized void stop() {
		MediaPlayer player = mediaPlayer;
		// The field is cleared before stopping, so a pending onPrepared finds a different player
		// and does not start this one.
		mediaPlayer = null;
		if (player == null) {
			return;
		}
		try {
			if (player.isPlaying()) {
				player.stop();
			}
		} catch (IllegalStateException e) {
			// Not prepared yet or in an error state: release() below is still valid.
		}
		player.release();
	}
}
