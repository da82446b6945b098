/*
 * Wraps a single MediaRecorder, and the field is non-null only while a recording runs. start
 * builds, prepares and starts a recorder and keeps it only if all of that succeeds. stop takes the
 * recorder out of the field before stopping it. getAmplitude reads the recorder only while it is
 * there. Each start must be paired with a stop, because a second start during a recording does
 * nothing.
 */
package cn.pg.app.ui.custom.sound;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

/**
 * Records AMR voice notes from the microphone into "/mnt/sdcard/易拍/sound/" and reports the loudness.
 */
public class SoundMeter {

	private static final String TAG = "SoundMeter";
	private static final String SOUND_DIR = "/mnt/sdcard/易拍/sound/";

	private MediaRecorder mRecorder;

	public SoundMeter() {
	}

	/**
	 * Starts recording to SOUND_DIR + name, making the folder if missing. Failures are logged and leave
	 * the meter idle.
	 */
	@SuppressWarnings("deprecation")
	public void start(String name) {
		// The running recording is kept, and the new name is ignored rather than replacing it.
		if (mRecorder != null) {
			return;
		}
		File dir = new File(SOUND_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		MediaRecorder recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(SOUND_DIR + name);
			recorder.prepare();
			recorder.start();
			// Assigned only after start() succeeds, so any failure above leaves mRecorder null and
			// the meter idle.
			mRecorder = recorder;
		} catch (Exception e) {
			Log.w(TAG, "cannot record " + name, e);
			recorder.release();
		}
	}

	/**
	 * Stops recording and releases the recorder. MediaRecorder.stop() may throw (for example when nothing
	 * was recorded); the recorder is released anyway.
	 */
	public void stop() {
		MediaRecorder recorder = mRecorder;
		mRecorder = null;
		if (recorder == null) {
			return;
		}
		try {
			// An exception thrown here still reaches the caller, after the finally block has
			// released the recorder.
			recorder.stop();
		} finally {
			recorder.release();
		}
	}

	/**
	 * @return the maximum amplitude since the last call divided by 2700, or 0 when not recording
	 */
	public double getAmplitude() {
		MediaRecorder recorder = mRecorder;
		if (recorder == null) {
			return 0;
		}
		// Dividing by 2700.0 keeps the fraction: a peak of 5400 gives 2.0, and 1350 gives 0.5.
		return recorder.getMaxAmplitude() / 2700.0;
	}
}
