package dje073.android.audiorecorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import dje073.android.audioservice.AudioConstant;

/**
 * Manage the display of CPU activity
 * 
 */
public class ViewCPU extends View {
	// CPU bar definition
	private Paint mCpuPaintGreen_;
	private Paint mCpuPaintYellow_;
	private Paint mCpuPaintRed_;
	private Paint mCpuPaintGray_;
	// Text definition
	private Paint mTextPaint_;
	private Paint mTextSmallPaint_;
	// Heap information
	private volatile long iHeapSizeTotal_;
	private long iHeapSizeFree_;
	private long iHeapSizeAllocated_;
	// CPU thread
	private Thread thGetCpu;
	private GetCpu myGetCpu;
	// Member uses to display correctly
	private float mDensity_;
	/**
	 * Volatile because the worker thread writes it and onDraw reads it.
	 */
	private volatile long cpu_;
	String packageName_;
	int pid_;
	private long mStart_;
	private long mProcessStart_;

	// Construction
	public ViewCPU(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(false);
		// Retrieve screen density, used to scale the text size
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
		.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);
		mDensity_ = metrics.density;
		// Cpu bar configuration
		mCpuPaintGreen_ = new Paint();
		mCpuPaintGreen_.setAntiAlias(true);
		mCpuPaintGreen_.setColor(Color.GREEN);
		mCpuPaintYellow_ = new Paint();
		mCpuPaintYellow_.setAntiAlias(true);
		mCpuPaintYellow_.setColor(Color.YELLOW);
		mCpuPaintRed_ = new Paint();
		mCpuPaintRed_.setAntiAlias(true);
		mCpuPaintRed_.setColor(Color.RED);
		mCpuPaintGray_ = new Paint();
		mCpuPaintGray_.setAntiAlias(true);
		mCpuPaintGray_.setColor(Color.DKGRAY);
		// Text
		mTextPaint_ = new Paint();
		mTextPaint_.setAntiAlias(true);
		mTextPaint_.setColor(Color.GREEN);
		mTextPaint_.setTextSize((int) (8 * mDensity_));
		mTextSmallPaint_ = new Paint();
		mTextSmallPaint_.setAntiAlias(true);
		mTextSmallPaint_.setColor(Color.GREEN);
		mTextSmallPaint_.setTextSize((int) (6 * mDensity_));
		// Variables
		cpu_ = 0;
		// To monitor cpu usage
		packageName_ = context.getPackageName();
		pid_ = android.os.Process.myPid();
		mStart_ = 0;
	}

	// Start thread to get CPU information
	public void getCpu() {
		AudioConstant.DEBUG(AudioConstant.DBG_INFO, "ViewCPU", "getCpu", 5);
		// Launch thread to retrieve heap size and cpu activity
		if (thGetCpu == null || thGetCpu.isAlive() == false) {
			myGetCpu = new GetCpu();
			thGetCpu = new Thread(myGetCpu);
			thGetCpu.start();
		}
	}

	// Refresh CPU bar
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		AudioConstant.DEBUG(AudioConstant.DBG_INFO, "ViewCPU", "onDraw", 5);
		int widthScreen = this.getMeasuredWidth();
		int heightScreen = this.getMeasuredHeight();
		// Retrieve block size and position
		int iNbBar = 20;
		int iBarSpace = 2;
		// With a height of 279 px each bar is (279 - 40 - 39) / 20 = 10 px tall.
		int iBarSize = (heightScreen - 40 - 39) / iNbBar;
		int bottom = this.getMeasuredHeight() - 30;
		int top = bottom - iBarSize;
		int left = widthScreen / 4;
		int right = left + widthScreen / 2;
		// Refresh CPU block progressively
		Paint iCurentPaint = null;
		for (int i = 0; i < iNbBar; i++) {
			// Each bar stands for 5 %, so 100 lights all 20. Bars 0-11 are green, 12-15 yellow and
			// 16-19 red.
			if (cpu_ > i * 5) {
				if (i * 5 < 60) {
					iCurentPaint = mCpuPaintGreen_;
				} else if (i * 5 < 80) {
					iCurentPaint = mCpuPaintYellow_;
				} else {
					iCurentPaint = mCpuPaintRed_;
				}
			} else {
				iCurentPaint = mCpuPaintGray_;
			}
			// Draw current CPU block
			canvas.drawRect(left, top, right, bottom, iCurentPaint);
			// Retrieve position of next block
			bottom = top - iBarSpace;
			top = bottom - iBarSize;
		}
		canvas.drawText("Cpu", 5, this.getMeasuredHeight() - 10, mTextPaint_);
		// Display memory information
		String st = String.format("%.2fMB",
		(float) (iHeapSizeTotal_ / 1024.0));
		// After the loop, top is one bar slot above the highest bar, so the text sits just above
		// the column.
		canvas.drawText(st, 0, top, mTextSmallPaint_);
	}

	// Get memory and CPU information thread
	class GetCpu implements Runnable {
		@Override
		public void run() {
			// Shifting by 10 turns bytes into kilobytes.
			iHeapSizeTotal_ = Runtime.getRuntime().totalMemory() >> 10;
			iHeapSizeFree_ = Runtime.getRuntime().freeMemory() >> 10;
			iHeapSizeAllocated_ = iHeapSizeTotal_ - iHeapSizeFree_;
			// cpu usage since the previous call
			if (mStart_ != 0) {
				long realTime = SystemClock.uptimeMillis() - mStart_;
				long processTime = android.os.Process.getElapsedCpuTime()
				- mProcessStart_;
				if (realTime != 0) {
					// Both times are in milliseconds: 250 ms of CPU over 1000 ms gives 25. The
					// result is then clamped to 0..100 to match the 20 bars of 5 %.
					cpu_ = (processTime * 100) / realTime;
				} else {
					cpu_ = 0;
				}
				if (cpu_ < 0) {
					cpu_ = 0;
				}
				if (cpu_ > 100) {
					cpu_ = 100;
				}
			}
			// The baseline is taken after the computation, so the next call measures from this
			// point.
			mStart_ = SystemClock.uptimeMillis();
			mProcessStart_ = android.os.Process.getElapsedCpuTime();
		}
	}
	
}
