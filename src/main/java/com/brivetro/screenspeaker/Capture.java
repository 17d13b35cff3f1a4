package com.brivetro.screenspeaker;

import android.media.audiofx.Visualizer;

/**
 * Reads the FFT of the output mix (audio session 0) through a Visualizer; the engine takes entries
 * 2i and 2i+1 of getFormattedData as the two parts of value i.
 */
public class Capture {

	Visualizer mVisualizer;
	byte[] mFft;

	public Capture(int size) {
		mFft = new byte[size];
		mVisualizer = new Visualizer(0);
		mVisualizer.setCaptureSize(size);
	}

	public void start() {
		mVisualizer.setEnabled(true);
	}

	public void stop() {
		mVisualizer.setEnabled(false);
	}

	public void release() {
		mVisualizer.release();
	}

	/**
	 * The latest FFT bytes, each scaled by num/den.
	 */
	public int[] getFormattedData(int num, int den) {
		mVisualizer.getFft(mFft);
		int[] data = new int[mFft.length];
		for (int i = 0; i < mFft.length; i++) {
			data[i] = mFft[i] * num / den;
		}
		return data;
	}
}
