/*
 * Finds the largest blob of the chosen colour that passes Ball.checkBall in each camera frame,
 * hands it to a BallFollowingBrain and draws the result back onto the frame. processFrame pulls an
 * RGBA frame into mRgba. findBall then copies it into CameraBytes, samples a sparse grid, converts
 * each sample to HSV and tests it with isColor. A matching sample seeds CheckSurrounding, which
 * measures the blob with the four edge searches and either keeps it in CurrentBall or records its
 * bounds in mNonBallObjs so later samples inside it are skipped. CurrentBall and mNonBallObjs hold
 * data for one frame only and are cleared by ResetData after the brain has seen the ball.
 */
package syreno.userballfollowing;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.SurfaceHolder;

import syreno.graduate.robotcontroller.SyreNoRobotController;

import java.util.ArrayList;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;
import org.opencv.highgui.VideoCapture;

class BallFollowingView extends SampleCvViewBase {
	public BallFollowingBrain robotBrain;
	public enum BallType {LION, GAZELLE}
	
	private static final int MinRadius = 5;
	/**
	 * Column positions, in pixels, of the two dividing lines painted by DrawImageSections,
	 * splitting the frame width into thirds.
	 */
	private static final int leftEdge = mCameraWidth / 3; //row
	private static final int rightEdge = leftEdge * 2;    //row
	private static final int CrossSize = 14;
	private static final int CameraChannels = 4;
	/**
	 * Bytes per image line at four bytes per pixel; for example, a 640-pixel-wide camera would
	 * give 2560.
	 */
	private static final int FrameSize = mCameraWidth * CameraChannels; //column
	/**
	 * Byte distance between grid rows in findBall: CrossSize lines further down.
	 */
	private static final int FrameSizeColStep = FrameSize * CrossSize; //column
	/**
	 * Byte distance between neighbouring grid samples on one line: CrossSize pixels to the right.
	 */
	private static final int FrameSizeRowStep = CrossSize * CameraChannels; //row
	/**
	 * Byte offset of the first grid sample at pixel (7, 7); with 2560-byte lines that is 7*2560 +
	 * 7*4 = 17948.
	 */
	private static final int StartIdx = CrossSize/2 * FrameSize + CrossSize/2 * CameraChannels;
	private Mat	mRgba = new Mat();
	/**
	 * Working copy of the frame as RGBA bytes, line after line; it is edited in place and written
	 * back to mRgba each frame.
	 */
	private byte[] CameraBytes;
	/**
	 * Scratch triple reused by every colour test: filled with R, G, B, then overwritten with H, S,
	 * V by GetPixelHSV.
	 */
	private int[] PixelInQuestion = new int[3]; 
	/**
	 * CurrentBall is the best ball accepted so far in this frame; tmpBall is the reusable
	 * candidate that CheckSurrounding measures.
	 */
	private Ball CurrentBall; 
	private Ball tmpBall;
	private int mArraySize;
	/**
	 * Bounding boxes of coloured blobs rejected as balls in the current frame; emptied by
	 * ResetData.
	 */
	private ArrayList<NonBallColorObjects> mNonBallObjs = new ArrayList<NonBallColorObjects>();
	public Color mBallColor;
	
	

	public BallFollowingView(Activity context, Color BallColor, int BallDistortionLevel,
			String MACAddress, SyreNoRobotController.SteeringType SteeringStyle) {
		super(context);
		
		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		CurrentBall = new Ball(BallDistortionLevel);
		tmpBall = new Ball(BallDistortionLevel);
		mBallColor = BallColor;
		
		
		// Sized for a full frame of mCameraWidth by CameraHeight pixels with four channel bytes
		// each.
		mArraySize = mCameraWidth * CameraHeight * CameraChannels;
		CameraBytes = new byte[mArraySize];
		
		robotBrain = new BallFollowingBrain(MACAddress, SteeringStyle);
	}
	
	
	@Override
	public void surfaceChanged(SurfaceHolder _holder, int format, int width, int height) {
		super.surfaceChanged(_holder, format, width, height);	
	}
	
	@Override
	protected void processFrame(VideoCapture capture) {
		/* video is read into mRgba colored by RGBA. */
		capture.retrieve(mRgba, Highgui.CV_CAP_ANDROID_COLOR_FRAME_RGBA);
		findBall();
	}
	
	private void findBall() {
		
		// Copies the whole frame into CameraBytes; every search below reads this array, not the
		// Mat.
		mRgba.get(0, 0, CameraBytes);
		
		int idxf = StartIdx;						
		int rows = mRgba.rows();
		int cols = mRgba.cols(); 
		// i and j only bound the grid, while idxf and idxff carry the byte offsets, starting 7
		// pixels in and stepping CrossSize pixels each way; a blob that covers no grid point is
		// never seeded.
		for (int i = CrossSize/2; i < rows - CrossSize; i+= CrossSize) {
			int idxff = idxf;
			for (int j = CrossSize/2; j < cols - CrossSize; j+= CrossSize) {
				// Skips samples inside an already rejected blob or inside CurrentBall, so one blob
				// is not measured again for every grid point it covers.
				if (!AlreadyExploredArea(idxff)) {
					/* looking to see if this is color, check HSV value */
					PixelInQuestion[0] = CameraBytes[idxff] & 0xff; //r				
					PixelInQuestion[1] = CameraBytes[idxff+1] & 0xff; 
					PixelInQuestion[2] = CameraBytes[idxff+2] & 0xff; //b

					// Converts the sample in place: from here index 0 is hue (0-180) and indexes 1
					// and 2 are saturation and value (0-255).
					GetPixelHSV(PixelInQuestion);

					/* check the color of this sample */
					if (isColor(mBallColor, PixelInQuestion)) {
						CheckSurrounding(idxff, mBallColor);
					}
				}
				//next column
				idxff += FrameSizeRowStep;
			}
			//next row
			idxf += FrameSizeColStep;
		}
		
		// The ball outline is drawn only when the brain returns true for this frame's best ball.
		if (robotBrain.DecideAction(CurrentBall)) {
			CurrentBall.DrawBall(CameraBytes, CameraChannels,FrameSize);
		}
				
		DrawImageSections();

		mRgba.put(0, 0, CameraBytes);		
		// Clearing must come after DecideAction and DrawBall, which still read this frame's ball,
		// so that the next frame starts empty.
		ResetData();
		Utils.matToBitmap(mRgba, mBmpCanvas);
	}	
	
	private void ResetData() {
		CurrentBall.ClearData();
		mNonBallObjs.clear();
	}

	private boolean AlreadyExploredArea(int idx) {
		// Maps a byte offset to pixel coordinates: scanRow is the horizontal position within the
		// line and scanCol is the line number; offset 17948 on 2560-byte lines gives scanRow 7 and
		// scanCol 7. The bounds test is inclusive.
		int scanRow = (idx % FrameSize) / CameraChannels;
		int scanCol = (idx / FrameSize);
		for (NonBallColorObjects tmpNonBall :mNonBallObjs) {
			if ((tmpNonBall.rowMin <= scanRow) && (tmpNonBall.rowMax >= scanRow)
					&& (tmpNonBall.colMin <= scanCol) && (tmpNonBall.colMax >= scanCol)) {
				return true;
			}
		}

		return BallAlreadyCovers(idx);
	}

	/*
	 * RGB method
	 */
	public static boolean isColorRGB(Color col, PixelHSV PixelInQuestion) {
		// Treats h, s and v as raw red, green and blue, as GetPixelRGB fills them. Red must exceed
		// 90 and beat both other channels by 50 plus twice their gap: R=200, G=40, B=30 gives a
		// margin of 70, and 130 beats both, so the result is true.
		switch (col) {
		case RED:
			if (PixelInQuestion.h > 90 ) {
				int distance = 50 + 2 * Math.abs(PixelInQuestion.s - PixelInQuestion.v);
				if (((PixelInQuestion.h - distance) > PixelInQuestion.s) && ((PixelInQuestion.h - distance) > PixelInQuestion.v)) {
					//yes it's red
					return true;
				}
			}
			break;
		// Green passes when it exceeds 60 plus a quarter of red plus blue; otherwise control falls
		// through into the BLUE case and returns false.
		case GREEN:
			if (PixelInQuestion.s > 60+ (PixelInQuestion.h + PixelInQuestion.v)/4) {
				return true;
			}
		case BLUE:
		default:
			return false;
		}
		return false;
	}
	
	/**
	 * Copies the three channel bytes at offset counter into h, s and v as unsigned 0-255 values.
	 */
	public static void GetPixelRGB (int counter, PixelHSV PixelInQuestion, byte[] CameraBytes) {
		PixelInQuestion.h = CameraBytes[counter] & 0xff;
		PixelInQuestion.s = CameraBytes[counter + 1] & 0xff;
		PixelInQuestion.v = CameraBytes[counter + 2] & 0xff;
	}
	
	/**
	 * Expects PixelInQuestion already in GetPixelHSV form. Each colour rules pixels out by a hue
	 * window and by minimum saturation and value; any path that reaches the final return,
	 * including a colour with no case, returns true.
	 */
	public static boolean isColor(Color col, int[] PixelInQuestion) {

		switch (col) {
		case RED:
			// Red keeps hues at or below 5 or above 160; hues 6-14 pass only with a value of at
			// least 240. For example, H=170, S=200, V=180 passes every test and returns true.
			if ((PixelInQuestion[0] >= 15 ) && (PixelInQuestion[0] <= 160 )) {
				return false;
			} else if (PixelInQuestion[0] > 5 && PixelInQuestion[0] < 15 && PixelInQuestion[2] < 240) {
				return false;
			} else if (PixelInQuestion[1] < 50) {
				return false;
			} else if (PixelInQuestion[2] < 50) {
				return false;
			} else if (PixelInQuestion[1] < 120 && PixelInQuestion[2] < 250) {
				return false;
			}

			break;
		case GREEN:
			// Green needs a hue of 31-94, saturation of at least 70 and value of at least 60.
			if ((PixelInQuestion[0] < 95 ) && (PixelInQuestion[0] > 30)) {
				if (PixelInQuestion[1] < 70) {
					return false;
				}else if (PixelInQuestion[2] < 60) {
					return false;
				} 
				return true;
			}
			return false;
		case BLUE:
			// Blue needs a hue of 86-119 and the same saturation and value limits as red; breaking
			// out of the switch returns true.
			if ((PixelInQuestion[0] < 120 ) && (PixelInQuestion[0] > 85)) {

				if (PixelInQuestion[1] < 50) {
					return false;
				} else if (PixelInQuestion[2] < 50) {
					return false;
				}else if (PixelInQuestion[1] < 120 && PixelInQuestion[2] < 250) {
					return false;
				}
				break;
			}
			return false;
		default:

		}
		return true;
	}
	
	/**
	 * Converts R, G, B (0-255) in place to hue scaled to 0-180 and saturation and value scaled to
	 * 0-255, truncated to int; pure red (255, 0, 0) becomes (0, 255, 255).
	 */
	public static void GetPixelHSV(int[] PixelInQuestion) {
		double var_Min, var_Max, del_Max;
		double H = 0;
		double S = 0; 
		double V = 0;
	
		double var_R = (PixelInQuestion[0]/ 255.0);
		double var_G = (PixelInQuestion[1]/ 255.0);
		double var_B = (PixelInQuestion[2]/ 255.0);
		var_Min = Math.min(var_R, Math.min(var_G, var_B));    //Min. value of RGB
		var_Max = Math.max(var_R, Math.max(var_G, var_B));    //Max. value of RGB
		del_Max = var_Max - var_Min;             //Delta RGB value
		V = var_Max;
		// When all channels are equal, del_Max is zero and the divisions below would fail, so hue
		// and saturation are set to 0.
		if (del_Max == 0)                     //This is a gray, no chroma...
		{
			H = 0;                                //HSV results = 0 ÷ 1
			S = 0;
		} else {                                   //Chromatic data...
			S = del_Max / var_Max;
		
			// Each del_ term measures how far its channel sits below the maximum, relative to the
			// chroma; the combination chosen by the largest channel gives hue as a fraction of a
			// full circle, which is then wrapped into 0-1.
			double del_R = ( ( (var_Max - var_R)/6 ) + (del_Max/2) ) / del_Max;
			double del_G = ( ( (var_Max - var_G)/6 ) + (del_Max/2) ) / del_Max;
			double del_B = ( ( (var_Max - var_B)/6 ) + (del_Max/2) ) / del_Max;
			
			if (var_R == var_Max) H = del_B - del_G;
			else if (var_G == var_Max) H = (1.0 / 3.0) + del_R - del_B;
			else if (var_B == var_Max) H = (2.0 / 3.0) + del_G - del_R;
			
			if (H < 0 ) H += 1;
			if (H > 1 ) H -= 1;
		}

		PixelInQuestion[0] = (int) (H * 180);
		PixelInQuestion[1] = (int) (S * 255);
		PixelInQuestion[2] = (int) (V * 255);

	}

	/**
	 * Blackens the RGB bytes, leaving alpha unchanged, of columns leftEdge and rightEdge on each
	 * of CameraHeight lines, drawing two vertical dividers.
	 */
	private void DrawImageSections() {
			int idx = leftEdge * CameraChannels;
			for (int j = 0; j < CameraHeight; j++) {
				CameraBytes[idx] = 0;
				CameraBytes[idx+1] = 0; 
				CameraBytes[idx+2] = 0;
				idx += FrameSize;
			}
			idx = rightEdge * CameraChannels;
			for (int j = 0; j < CameraHeight; j++) {
				CameraBytes[idx] = 0;
				CameraBytes[idx+1] = 0; 
				CameraBytes[idx+2] = 0;
				idx += FrameSize;
			}
		
	}
	
	/**
	 * Measures the blob around a matching sample in two passes: the edges found from the seed give
	 * a first centre, then all four searches are repeated from that centre (actualCenter, a byte
	 * offset like idx) for a better fit.
	 */
	private void CheckSurrounding(int idx, Color col) {
		boolean ballCopied = false;
		tmpBall.ClearData();
		tmpBall.leftEdge = findLeft(idx, col);
		tmpBall.rightEdge = findRight(idx, col);
		tmpBall.topEdge = findTop(idx, col);
		tmpBall.bottomEdge = findBottom(idx, col);
		
		tmpBall.CalculateRadius(FrameSize, CameraChannels , MinRadius); 
		//search again in each direction, this time starting from the computed center.
		tmpBall.CalculateCenter(FrameSize, CameraChannels);
		tmpBall.leftEdge = findLeft(tmpBall.actualCenter , col);
		tmpBall.rightEdge = findRight(tmpBall.actualCenter, col);
		tmpBall.topEdge = findTop(tmpBall.actualCenter, col);
		tmpBall.bottomEdge = findBottom(tmpBall.actualCenter, col);
		tmpBall.CalculateRadius(FrameSize, CameraChannels , MinRadius); 
		tmpBall.CalculateCenter(FrameSize, CameraChannels);

		// Only a candidate larger than the current best is tested with checkBall; it replaces
		// CurrentBall unless its centre already lies inside CurrentBall's bounds.
		if (tmpBall.m_radius > CurrentBall.m_radius) {
			
			if (tmpBall.checkBall(CameraBytes, mBallColor, PixelInQuestion, CameraChannels, FrameSize)) {
				ballCopied = true;
				if (!BallAlreadyCovers(tmpBall.actualCenter)) { 
					CurrentBall.Copy(tmpBall);
				}
			} 
		}			

		// A candidate that was not larger than the best or failed checkBall is remembered by its
		// bounds once its radius exceeds MinRadius, so AlreadyExploredArea skips grid samples
		// inside it.
		if (ballCopied == false && tmpBall.m_radius > MinRadius) {
			NonBallColorObjects tmpColoredObject = new NonBallColorObjects(tmpBall.rowMin, tmpBall.rowMax,
					tmpBall.colMin, tmpBall.colMax);
			//also we've found an area we've already checked - let no one else try it again.
			mNonBallObjs.add(tmpColoredObject);
		}
	}

	/**
	 * Galloping search along the seed's line: it probes 2, 4, 8... pixels to the left and keeps
	 * each match; at the first miss it walks left one pixel at a time from just right of the last
	 * match. From x=100, with hits at 98, 96 and 92 and a miss at 84, the walk starts at 93. The
	 * shared cont flag ends the search after that walk; the result is the leftmost match, or idx
	 * if none.
	 */
	private int findLeft(int idx, Color col) {
		int row = idx / FrameSize;
		int minLocation = row * FrameSize;
		boolean cont = true;
		int maxLeft = idx;
		int step = 2;
		
		while(cont) { 
			int tmpIdx = idx - step * CameraChannels;
			if (tmpIdx >= minLocation) {
				PixelInQuestion[0] = CameraBytes[tmpIdx] & 0xff; //r				
				PixelInQuestion[1] = CameraBytes[tmpIdx+1] & 0xff; 
				PixelInQuestion[2] = CameraBytes[tmpIdx+2] & 0xff; //b				
				GetPixelHSV(PixelInQuestion);
				if (isColor(col, PixelInQuestion)) {
					maxLeft = tmpIdx;
					step *= 2;
				} else {
					step /= 2;
					tmpIdx = idx - step * CameraChannels + CameraChannels;
					while (cont) {
						if (tmpIdx > minLocation) {
							PixelInQuestion[0] = CameraBytes[tmpIdx] & 0xff; //r				
							PixelInQuestion[1] = CameraBytes[tmpIdx+1] & 0xff; 
							PixelInQuestion[2] = CameraBytes[tmpIdx+2] & 0xff; //b				
							GetPixelHSV(PixelInQuestion); 
							if (isColor(col, PixelInQuestion)) {
								maxLeft = tmpIdx;
								tmpIdx -= CameraChannels;
							} else {
								cont = false;
							}
						} else {
							cont = false;
						}
					}
				}
			} else {
				cont = false;
			}
		}
		return maxLeft;		
	}
	
	/**
	 * Mirror of findLeft toward the end of the line (maxLocation, exclusive); the walk starts one
	 * pixel left of the last matching probe.
	 */
	private int findRight(int idx, Color col) {
		int row = idx / FrameSize;
		int maxLocation = (row + 1)  * FrameSize;
		boolean cont = true;
		int maxRight = idx;
		int step = 2;
		
		while(cont) { 
			int tmpIdx = idx + step * CameraChannels;
			if (tmpIdx < maxLocation) {
				PixelInQuestion[0] = CameraBytes[tmpIdx] & 0xff; //r				
				PixelInQuestion[1] = CameraBytes[tmpIdx+1] & 0xff; 
				PixelInQuestion[2] = CameraBytes[tmpIdx+2] & 0xff; //b				
				GetPixelHSV(PixelInQuestion);
				if (isColor(col, PixelInQuestion)) {
					maxRight = tmpIdx;
					step *= 2;
				} else {
					step /= 2;
					tmpIdx = idx + step * CameraChannels - CameraChannels;
					while (cont) {
						if (tmpIdx < maxLocation) {
							PixelInQuestion[0] = CameraBytes[tmpIdx] & 0xff; //r				
							PixelInQuestion[1] = CameraBytes[tmpIdx+1] & 0xff; 
							PixelInQuestion[2] = CameraBytes[tmpIdx+2] & 0xff; //b				
							GetPixelHSV(PixelInQuestion); 
							if (isColor(col, PixelInQuestion)) {
								maxRight = tmpIdx;
								tmpIdx += CameraChannels;
							} else {
								cont = false;
							}
						} else {
							cont = false;
						}
					}
				}
			} else {
				cont = false;
			}
		}
		return maxRight;		
	}

	/**
	 * Uses the same galloping probes upward in whole lines, but after a miss the walk restarts
	 * from the line just above the seed and moves up until a miss or offset 0.
	 */
	private int findTop(int idx, Color col) {
		boolean cont = true;
		int maxTop = idx;
		int step = 2;
		
		while(cont) { 
			int tmpIdx = idx - step * FrameSize   ;
			if (tmpIdx > 0) {
				PixelInQuestion[0] = CameraBytes[tmpIdx] & 0xff; //r				
				PixelInQuestion[1] = CameraBytes[tmpIdx+1] & 0xff; 
				PixelInQuestion[2] = CameraBytes[tmpIdx+2] & 0xff; //b				
				GetPixelHSV(PixelInQuestion);
				if (isColor(col, PixelInQuestion)) {
					maxTop = tmpIdx;
					step *= 2;
				} else {
					step /= 2;
					tmpIdx = idx - FrameSize;
					while (cont) {
						if (tmpIdx > 0) {
							PixelInQuestion[0] = CameraBytes[tmpIdx] & 0xff; //r				
							PixelInQuestion[1] = CameraBytes[tmpIdx+1] & 0xff; 
							PixelInQuestion[2] = CameraBytes[tmpIdx+2] & 0xff; //b				
							GetPixelHSV(PixelInQuestion); 
							if (isColor(col, PixelInQuestion)) {
								maxTop = tmpIdx;
								tmpIdx -= FrameSize ;
							} else {
								cont = false;
							}
						} else {
							cont = false;
						}
					}
				}
			} else {
				cont = false;
			}
		}
		return maxTop;		
	}

	/**
	 * Downward counterpart of findTop, bounded by the end of CameraBytes; after a miss the walk
	 * restarts from the line just below the seed.
	 */
	private int findBottom(int idx, Color col) {
		boolean cont = true;
		int maxBottom = idx;
		int step = 2;
		
		while(cont) { 
			int tmpIdx = idx + step * FrameSize;
			if (tmpIdx < CameraBytes.length) {
				PixelInQuestion[0] = CameraBytes[tmpIdx] & 0xff; //r				
				PixelInQuestion[1] = CameraBytes[tmpIdx+1] & 0xff; 
				PixelInQuestion[2] = CameraBytes[tmpIdx+2] & 0xff; //b				
				GetPixelHSV(PixelInQuestion);
				if (isColor(col, PixelInQuestion)) {
					maxBottom = tmpIdx;
					step *= 2;
				} else {
					step /= 2;
					tmpIdx = idx + FrameSize;
					while (cont) {
						if (tmpIdx < CameraBytes.length) {
							PixelInQuestion[0] = CameraBytes[tmpIdx] & 0xff; //r				
							PixelInQuestion[1] = CameraBytes[tmpIdx+1] & 0xff; 
							PixelInQuestion[2] = CameraBytes[tmpIdx+2] & 0xff; //b				
							GetPixelHSV(PixelInQuestion); 
							if (isColor(col, PixelInQuestion)) {
								maxBottom = tmpIdx;
								tmpIdx += FrameSize;
							} else {
								cont = false;
							}
						} else {
							cont = false;
						}
					}
				}
			} else {
				cont = false;
			}
		}
		return maxBottom;		
	}
	
	/**
	 * Uses the same offset-to-coordinate mapping as AlreadyExploredArea, tested inclusively
	 * against CurrentBall's bounds.
	 */
	private boolean BallAlreadyCovers(int idx) {
		int row = (idx % FrameSize) / CameraChannels;
		int col = idx / FrameSize;
		if ((CurrentBall.rowMin <= row) && (CurrentBall.rowMax >= row)
				&& (CurrentBall.colMin <= col) && (CurrentBall.colMax >= col)) {
			return true;
		}
				
		return false;
	}
	
	
}
