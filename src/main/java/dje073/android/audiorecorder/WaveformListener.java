/*
 * Callbacks for touch start, move, end, fling and redraw on a waveform.
 */
package dje073.android.audiorecorder;

interface WaveformListener {
public void waveformTouchStart(float x);
public void waveformTouchMove(float x);
public void waveformTouchEnd();
public void waveformFling(float x);
public void waveformDraw();
}
