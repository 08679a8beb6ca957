/*
 * Draws the gain of each frame as a vertical line, one pixel column at a time, scaled by a zoom
 * factor and scrolled by a pixel offset. setSoundFile must come before any drawing: it resets the
 * zoom table, zoom level, offset, playback marker and recorded gains. While recording,
 * reportProgressRecord fills an in-memory gain array, and the other report methods widen how many
 * frames exist or can be read; they call postInvalidate, so they can run off the UI thread. onDraw
 * reads each column through getGain, which prefers recorded gains and falls back to the sound
 * file.
 */
package dje073.android.audiorecorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import dje073.android.audioservice.AudioConstant;
import dje073.android.audioservice.CheapSoundFile;

import java.util.Arrays;

/**
 * Manage the display of the waveform: one frame gain a pixel column
 * 
 */
public class ViewWaveform extends View {
	// Pixels taken by one frame at each zoom level, set with the sound file
	public static float[] mZoomFactorByZoomLevel = null;
	// Paints
	private Paint mWavePaint;
	private Paint mPlaybackPaint;
	// Sound file and its frames
	private CheapSoundFile mSoundFile;
	/**
	 * Frames that exist; onDraw stops drawing at this frame.
	 */
	private int mNumFrames;
	/**
	 * Frames below this index are read from the sound file; getGain returns 0 for later ones.
	 */
	private int mMaxIndex;
	/**
	 * Gains received while recording; index 0 holds frame mFirstRecordFrame.
	 */
	private int[] mRecordGains = new int[0];
	private int mFirstRecordFrame;
	// Position
	private int mZoomLevel;
	/**
	 * Pixel of the whole waveform shown in column 0.
	 */
	private int mOffset;
	/**
	 * Marker position in waveform pixels; -1 keeps it hidden while the offset is not negative.
	 */
	private int mPlaybackPos;
	private float mDensity = 1;
	// Listeners
	private WaveformListener mListener;
	private GestureDetector mGestureDetector;

	// Construction
	public ViewWaveform(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(false);
		mWavePaint = new Paint();
		mWavePaint.setAntiAlias(false);
		mWavePaint.setColor(Color.GREEN);
		mPlaybackPaint = new Paint();
		mPlaybackPaint.setAntiAlias(false);
		mPlaybackPaint.setColor(Color.WHITE);
		mPlaybackPos = -1;
	}

	/**
	 * Only the density is kept, and setSoundFile reads it to build the zoom table, so call this
	 * first.
	 */
	public void setParams(int width, float density) {
		mDensity = density;
	}

	public void setSoundFile(CheapSoundFile soundFile) {
		mSoundFile = soundFile;
		mNumFrames = soundFile.getNumFrames();
		// frames already in the .recforge file: those of a file computed before, or recorded before the end
		mMaxIndex = (soundFile.isVirtual() || !soundFile.bCreateRfFile_) ? mNumFrames : 0;
		mRecordGains = new int[0];
		// Starting at the frame count lets the first recorded chunk set the real start through
		// Math.min.
		mFirstRecordFrame = mNumFrames;
		// Density 2 gives 0.5, 1, 2, 4 and 8 pixels per frame; level 2 maps one frame to one
		// density unit.
		mZoomFactorByZoomLevel = new float[] { mDensity / 4, mDensity / 2, mDensity, mDensity * 2, mDensity * 4 };
		mZoomLevel = 2;
		mOffset = 0;
		mPlaybackPos = -1;
	}

	public void setListener(WaveformListener listener) {
		mListener = listener;
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		mGestureDetector = gestureDetector;
	}

	// Zoom
	public boolean canZoomIn() {
		return mZoomFactorByZoomLevel != null && mZoomLevel < mZoomFactorByZoomLevel.length - 1;
	}

	public boolean canZoomOut() {
		return mZoomFactorByZoomLevel != null && mZoomLevel > 0;
	}

	public void zoomIn() {
		if (canZoomIn()) {
			mZoomLevel++;
			// Scales the offset by the factor ratio so the same frame stays at the left edge:
			// offset 100 becomes 200 when the factor doubles.
			mOffset = (int) (mOffset * mZoomFactorByZoomLevel[mZoomLevel] / mZoomFactorByZoomLevel[mZoomLevel - 1]);
			invalidate();
		}
	}

	public void zoomOut() {
		if (canZoomOut()) {
			mZoomLevel--;
			mOffset = (int) (mOffset * mZoomFactorByZoomLevel[mZoomLevel] / mZoomFactorByZoomLevel[mZoomLevel + 1]);
			invalidate();
		}
	}

	public int getZoomLevel() {
		return mZoomLevel;
	}

	// Position
	public int getOffset() {
		return mOffset;
	}

	public void syncOffset(int offset) {
		mOffset = offset;
	}

	public void setPlayback(int pos) {
		mPlaybackPos = pos;
	}

	public int maxPos() {
		// Total waveform width in pixels: 500 frames at factor 2 give 1000.
		return (int) (mNumFrames * mZoomFactorByZoomLevel[mZoomLevel]);
	}

	// Frames of a second, from the sound file: samples per frame count every channel
	private double framesPerSecond() {
		return (double) mSoundFile.getSampleRate() * mSoundFile.getChannels() / mSoundFile.getSamplesPerFrame();
	}

	public int millisecsToPixels(int msecs) {
		if (mSoundFile == null) {
			return 0;
		}
		// Rounds to the nearest pixel: 1000 ms at 50 frames a second and factor 2 give 100 pixels.
		return (int) (msecs * framesPerSecond() * mZoomFactorByZoomLevel[mZoomLevel] / 1000.0 + 0.5);
	}

	public int screenPixelsToMillisecs(int x) {
		// Inverse of millisecsToPixels for a screen column: x 50 with offset 50, 50 frames a
		// second and factor 2 give 1000 ms.
		return (int) ((x + mOffset) * 1000.0 / (framesPerSecond() * mZoomFactorByZoomLevel[mZoomLevel]) + 0.5);
	}

	// Service call back
	public void reportProgressIndex(int maxIndex, boolean bCreateRfFile) {
		// -1 marks the whole file as readable; otherwise the readable range only grows.
		mMaxIndex = (maxIndex == -1) ? mNumFrames : Math.max(mMaxIndex, maxIndex);
		postInvalidate();
	}

	public synchronized void reportProgressRecord(int frameIndex, int[] data) {
		if (mRecordGains.length == 0) {
			// The start is fixed by the first chunk only; later chunks index from it.
			mFirstRecordFrame = Math.min(mFirstRecordFrame, frameIndex);
		}
		// End of the chunk relative to the start: first frame 100, chunk at 150 of 10 gains gives
		// 60, and copyOf grows the array with zeros.
		int iEnd = frameIndex - mFirstRecordFrame + data.length;
		if (iEnd > mRecordGains.length) {
			mRecordGains = Arrays.copyOf(mRecordGains, iEnd);
		}
		System.arraycopy(data, 0, mRecordGains, frameIndex - mFirstRecordFrame, data.length);
		postInvalidate();
	}

	public void reportProgressRecordNumFrames(int numFrames) {
		mNumFrames = numFrames;
		postInvalidate();
	}

	private synchronized int getGain(int frame) {
		// Frames before the recording or past its received gains fall through to the sound file.
		if (frame >= mFirstRecordFrame && frame - mFirstRecordFrame < mRecordGains.length) {
			return mRecordGains[frame - mFirstRecordFrame];
		}
		return (frame < mMaxIndex) ? mSoundFile.getFrameGain(frame) : 0;
	}

	// Touch
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector sees each event first; the listener gets only those it did not
		// consume.
		if (mGestureDetector != null && mGestureDetector.onTouchEvent(event)) {
			return true;
		}
		if (mListener != null) {
			// Other actions, such as cancel, reach no listener method.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mListener.waveformTouchStart(event.getX());
				break;
			case MotionEvent.ACTION_MOVE:
				mListener.waveformTouchMove(event.getX());
				break;
			case MotionEvent.ACTION_UP:
				mListener.waveformTouchEnd();
				break;
			}
		}
		// Returning true keeps the later events of the gesture coming to this view.
		return true;
	}

	// Refresh the waveform
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		AudioConstant.DEBUG(AudioConstant.DBG_INFO, "ViewWaveform", "onDraw", 5);
		if (mSoundFile == null || mZoomFactorByZoomLevel == null) {
			return;
		}
		int width = getMeasuredWidth();
		// Middle row; a gain of 128 reaches the full half height.
		int ctr = getMeasuredHeight() / 2;
		float factor = mZoomFactorByZoomLevel[mZoomLevel];
		// one line a column, as tall as the gain (0 to 128) of the frame under it
		for (int x = 0; x < width; x++) {
			// Frame under the column: factor 0.5, offset 100 and x 0 give frame 200; at factor 4
			// each frame spans four columns.
			int frame = (int) ((mOffset + x) / factor);
			if (frame >= mNumFrames) {
				break;
			}
			// Height 200 gives ctr 100, so gain 64 draws from 50 to 151; the +1 keeps a one-pixel
			// line for gain 0.
			int h = getGain(frame) * ctr / 128;
			canvas.drawLine(x, ctr - h, x, ctr + 1 + h, mWavePaint);
		}
		// playback position
		if (mPlaybackPos >= mOffset && mPlaybackPos < mOffset + width) {
			canvas.drawLine(mPlaybackPos - mOffset, 0, mPlaybackPos - mOffset, ctr * 2, mPlaybackPaint);
		}
		if (mListener != null) {
			mListener.waveformDraw();
		}
	}
}
