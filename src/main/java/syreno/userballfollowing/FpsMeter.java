/*
 * Keeps a frame count and a start time between measure calls and turns every tenth frame into a
 * frame-rate string, which draw paints in yellow. init resets both values and must run before the
 * first measure, or the first figure counts from time zero.
 */
package syreno.userballfollowing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Counts the frames of the camera loop and works out the frame rate from the time they took.
 */
public class FpsMeter {
	/** The rate is worked out again after this many frames. */
	private static final int FRAMES_PER_FIGURE = 10;
	private int mFrames;
	private long mStartNanos;
	private String mText = "";
	private final Paint mPaint = new Paint();

	public FpsMeter() {
		mPaint.setColor(Color.YELLOW);
		mPaint.setTextSize(24);
	}

	public void init() {
		mFrames = 0;
		mStartNanos = System.nanoTime();
		mText = "";
	}

	public void measure() {
		mFrames++;
		if (mFrames == FRAMES_PER_FIGURE) {
			long now = System.nanoTime();
			// Ten frames over 0.5 s (5e8 ns) give 10 * 1e9 / 5e8, shown as "20.0 FPS"; until ten
			// frames have passed after init, the text stays empty.
			mText = String.format("%.1f FPS", mFrames * 1e9 / (now - mStartNanos));
			mFrames = 0;
			mStartNanos = now;
		}
	}

	/**
	 * Draws the rate as text whose top-left corner is at (x, y).
	 */
	public void draw(Canvas canvas, float x, float y) {
		// ascent() is negative, so subtracting it moves the baseline down by the text's height
		// above it.
		canvas.drawText(mText, x, y - mPaint.ascent(), mPaint);
	}
}
