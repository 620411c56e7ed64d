/*
 * Classifies the recent trend of a stream of direction values as LEFT, RIGHT or NONE, using a
 * window of the last four values passed to updateDirection. The last non-NONE trend is kept for
 * getLastDirection. clearDirection empties everything, and the speed field changes only through
 * clearSpeed and clearDirection.
 */
package syreno.userballfollowing;

import syreno.userballfollowing.ScreenData.ScreenLocation;

import java.util.ArrayList;

public class DirectionVector {
	public static enum Speed {FULL, INCREASE, DECREASE, SAME};
	private static final int fDirectionValuesFilled = 4;
	private ArrayList<Double> mDirectionVals;
	private ScreenLocation mBallDirection;
	private ScreenLocation mOldBallDirection;
	private int mValueIdx = 0;  
	private double mDirectionThreshold = .03;
	Speed mBallSpeed;
	
	public DirectionVector() {
		mBallDirection = ScreenLocation.NONE;
		mOldBallDirection = ScreenLocation.NONE;
		mDirectionVals = new ArrayList<Double>(fDirectionValuesFilled);
		mBallSpeed = Speed.SAME;
	}	

	/**
	 * Drops the oldest value once four are held. When the window is full, the oldest exceeding the
	 * newest by more than 0.03 means LEFT, and the reverse means RIGHT; 0.50, 0.49, 0.47, 0.45
	 * gives LEFT because 0.50 > 0.48. A steady window sets NONE and saves any earlier trend.
	 */
	public void updateDirection(double direction) {
		if (mValueIdx == fDirectionValuesFilled) {
			mDirectionVals.remove(0);
		} else {
			mValueIdx ++;
		}
		mDirectionVals.add(direction);
		if (mValueIdx == fDirectionValuesFilled) {
			if (mDirectionVals.get(0) > (mDirectionVals.get(3) + mDirectionThreshold)) { 
				mBallDirection = ScreenLocation.LEFT;
			} else if ((mDirectionVals.get(0) + mDirectionThreshold) < mDirectionVals.get(3))  {
				mBallDirection = ScreenLocation.RIGHT;
			} else {
				if (mBallDirection != ScreenLocation.NONE) {
					mOldBallDirection = mBallDirection;
				}
				mBallDirection = ScreenLocation.NONE;
			}
		}

	}

	public void clearSpeed() {
		mBallSpeed = Speed.FULL;
	}
	
	public void clearDirection() {
		mBallDirection = ScreenLocation.NONE;
		mOldBallDirection = ScreenLocation.NONE;
		mBallSpeed = Speed.SAME;
		mValueIdx = 0;
		mDirectionVals.clear();
	}

	public Speed getVelocityChange() {
		return mBallSpeed;
	}
	
	public ScreenLocation getDirection() {
		return mBallDirection;
	}

	public ScreenLocation getLastDirection() {
		return mOldBallDirection;
	}

}
