/*
 * Draws a horizontal level meter of 30 blocks from a decibel value passed to setDb, which clamps
 * it to the range -120 to 0. setDb only stores the value, and onDraw reads it on its next pass.
 * Each block is lit when the level exceeds that block's threshold, and lit blocks are colored
 * green, yellow or red by threshold.
 */
package dje073.android.audiorecorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import dje073.android.audioservice.AudioConstant;

/**
 * Manage the display of Db bar
 * 
 */
public class ViewDb extends View {

    // Current monitor db volume and display bar
    private float db_;
    private Paint mDbPaintGreen_;
    private Paint mDbPaintYellow_;
    private Paint mDbPaintRed_;
    private Paint mDbPaintGray_;
    
    // Construction
    public ViewDb(Context context, AttributeSet attrs) {
	super(context, attrs);
	setFocusable(false);
	// V-U-meter configuration
	mDbPaintGreen_ = new Paint();
	mDbPaintGreen_.setAntiAlias(true);
	mDbPaintGreen_.setColor(Color.GREEN);
	mDbPaintYellow_ = new Paint();
	mDbPaintYellow_.setAntiAlias(true);
	mDbPaintYellow_.setColor(Color.YELLOW);
	mDbPaintRed_ = new Paint();
	mDbPaintRed_.setAntiAlias(true);
	mDbPaintRed_.setColor(Color.RED);
	mDbPaintGray_ = new Paint();
	mDbPaintGray_.setAntiAlias(true);
	mDbPaintGray_.setColor(Color.DKGRAY);
	// Variables
	db_ = 0;
    }
    
    // Set current db level
    public void setDb(float db) {
	AudioConstant.DEBUG(AudioConstant.DBG_INFO, "ViewDb",
	"setDb", 5);
	// Store current db
	db_ = db;
	// Levels above 0 become 0 and levels below -120 become -120; anything at or below -90 lights
	// no block.
	if (db_ > 0) {
	    db_ = 0;
	}
	if (db_ < -120) {
	    db_ = -120;
	}
    }
    
    // Refresh Db bar
    @Override
    protected synchronized void onDraw(Canvas canvas) {
	super.onDraw(canvas);
	AudioConstant.DEBUG(AudioConstant.DBG_INFO, "ViewDb",
	"onDraw", 5);
	int widthScreen = this.getMeasuredWidth();
	int heightScreen = this.getMeasuredHeight();
	// Retrieve block size and position
	int iNbBar = 30;
	int iBarSpace = 1;
	// Leaves a 30 pixel left margin and 29 one-pixel gaps, so a width of 359 gives (359 - 59) / 30
	// = 10 pixels per block.
	int iBarSize = (widthScreen - 30 - 29) / iNbBar;
	int left = 30;
	int right = left + iBarSize;
	int top = heightScreen / 4;
	int bottom = top + heightScreen / 2;
	// Refresh Db block progressively
	Paint iCurentPaint = null;
	for (int i = 0; i < iNbBar; i++) {
	    // Block i stands for (30 - i) * -3, from -90 at i = 0 up to -3 at i = 29, so a level of
	    // -10 lights blocks 0 to 26.
	    if (db_ > (iNbBar - i) * -3) {
		// Thresholds below -20 draw green and -18 to -6 draw yellow; only the last block, at -3,
		// draws red.
		if ((iNbBar - i) * -3 < -20) {
		    iCurentPaint = mDbPaintGreen_;
		} else if ((iNbBar - i) * -3 < -3) {
		    iCurentPaint = mDbPaintYellow_;
		} else {
		    iCurentPaint = mDbPaintRed_;
		}
	    } else {
		iCurentPaint = mDbPaintGray_;
	    }
	    // Draw current Db block
	    canvas.drawRect(left, top, right, bottom, iCurentPaint);
	    // Retrieve position of next block
	    left = right + iBarSpace;
	    right = left + iBarSize;
	}
    }
    
}
