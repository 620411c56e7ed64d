/*
 * Holds one candidate colour blob found in a camera frame, with its edges stored as byte offsets
 * into the frame buffer, and decides whether the blob is a ball. CalculateRadius turns the edges
 * into a radius, a centre index and a bounding box, and sets isSquare when width and height agree
 * within a tolerance. checkBall then samples the box's four corners and sets isBall.
 * CalculateCenter converts the centre indices into a byte offset, a row and a pixel column, and
 * DrawBall paints the box and centre white into the frame. The constructor's distance level fixes
 * the two tolerances, ClearData resets every other field, and Copy duplicates a result into
 * another Ball.
 */
package syreno.userballfollowing;

import android.util.Log;

public class Ball
{
  /**
   * Divisor of the half-width that gives the allowed difference between width and height; larger
   * values make the square test stricter.
   */
  public float mBallRangeWidthHeight = 2;
  /**
   * Most corners of the bounding box that may match the ball colour for checkBall to accept the
   * blob.
   */
  public int MaxColorCorners = 1;
  /**
   * Byte offsets into the frame buffer; dividing by the frame stride gives the row, and the
   * remainder gives the byte position within the row.
   */
  public int leftEdge, rightEdge, topEdge, bottomEdge;
  public int m_radius;
  public int centerIdxWidth, centerIdxHeight, actualCenter;
  public boolean isSquare ;
  public boolean isBall;
  /**
   * rowMin and rowMax hold pixel columns taken from the left and right edges, while colMin and
   * colMax hold row numbers taken from the top and bottom edges.
   */
  public int rowMin, rowMax, colMin, colMax;  
  public int centerRow,centerCol;  
  
  public Ball(int distanceLevel)
  {
    // Example: level 3 with a half-width of 20 pixels allows a width/height difference under 10
    // and at most one coloured corner, while level 0 allows a difference under 80 and all four
    // corners, so any square blob passes; unknown levels get the level-3 values.
    switch (distanceLevel)
    {
    case 0:
      MaxColorCorners = 4;
      mBallRangeWidthHeight = .25f;
      break;
    case 1:
      MaxColorCorners = 3;
      mBallRangeWidthHeight = 2;
      break;
    case 2:
      MaxColorCorners = 2;
      mBallRangeWidthHeight = 2;
      break;
    case 3:
      // this is the standard distance value
      MaxColorCorners = 1;
      mBallRangeWidthHeight = 2;
      break;
    case 4:
      MaxColorCorners = 1;
      mBallRangeWidthHeight = 8;
      
      break;
    case 5:
      MaxColorCorners = 0;
      mBallRangeWidthHeight = 15;
      break;
    default:
      MaxColorCorners = 1;
      mBallRangeWidthHeight = 2;
    }
    ClearData();
  }
  
  public void ClearData()
  {
    leftEdge = 0;
    rightEdge = 0;
    topEdge = 0;
    bottomEdge = 0;
    m_radius = 0;
    centerIdxWidth = 0;
    centerIdxHeight = 0;
    actualCenter = 0;
    isSquare = false;
    rowMin = 0;
    rowMax = 0;
    colMin = 0;
    colMax = 0;
    centerRow = 0;
    centerCol = 0;
    isBall = false;
  }
  /**
   * Needs CalculateRadius first, since it reads centerIdxWidth and centerIdxHeight. The remainder
   * keeps the byte position within a row and the division keeps the row, so actualCenter is the
   * byte offset of the centre pixel, and dividing by the channels gives its pixel column.
   */
  public void CalculateCenter(int nFrameSize, int nCameraChannels)
  {
    int col =  (centerIdxWidth %( nFrameSize)) ;
    int row =  (centerIdxHeight / (nFrameSize)) ; 
    
    actualCenter = row * nFrameSize + col;
    centerRow = row;
    centerCol = col / nCameraChannels;
  }

  private static boolean isGood(int val)
  {
    // True only for multiples of 4; CalculateRadius moves a midpoint that fails this check on by 2
    // bytes.
    if (val % 4 == 0)
      return true;
    return false;
  }
  private double GetBallArea()
  {
    return Math.PI * m_radius * m_radius;
  }
  
  public double GetBallDistance()
  {
    // Inverse square law against the calibrated reference pixel area of 102240.0.
    double ratio = GetBallArea() / 102240.0 ;
    // The result falls as one over the radius: a radius of 100 gives a ratio of about 0.307 and a
    // distance of about 0.225. A radius of 0 gives a ratio of 0 and so infinity.
    return Math.sqrt(0.0156 / ratio);
  }
  public double GetBallDistanceFast()
  {
    // Same one-over-radius shape with a different constant: a radius of 15 gives 1.5. The int
    // product is widened to double, so a radius of 0 yields infinity rather than an exception.
    return 45.0 / (m_radius*2);
  }
  public void CalculateRadius(int nFrameSize, int nCameraChannels, int minRadius)
  {
    // Midpoint of the left and right byte offsets; for example, 100 and 106 give 103, which is not
    // a multiple of 4 and so becomes 105.
    centerIdxWidth = (rightEdge + leftEdge) / 2;
    centerIdxWidth = (!isGood(centerIdxWidth)) ? centerIdxWidth + 2 : centerIdxWidth;

    // Rows of the bottom and top edges. Their sum is rounded up to even before halving, so rows 10
    // and 15 give centre row 13, and the top edge's in-row byte offset is reused for the centre.
    int tmpB = (bottomEdge / nFrameSize);
    int tmpT = (topEdge / nFrameSize);
    int mod = (topEdge % nFrameSize);
    int res = tmpB + tmpT;
    res += (res % 2 == 0) ? 0 : 1;
    res /= 2;
    centerIdxHeight = res * nFrameSize + mod;    
    // Half the width in pixels and half the height in rows; the larger of the two becomes
    // m_radius.
    int tmpWidth = (rightEdge - leftEdge) / (nCameraChannels*2);
    int tmpHeight = (bottomEdge - topEdge) / (nFrameSize*2);
    
    // Computed in float, so a narrow blob still gets a fractional tolerance instead of being
    // truncated to zero.
    float range = tmpWidth/mBallRangeWidthHeight;
    
    
    m_radius = Math.max(tmpWidth, tmpHeight);
    // A blob no larger than minRadius keeps the previous box values and is never marked square.
    if(m_radius> minRadius)
    {
      rowMin= leftEdge%nFrameSize/nCameraChannels;
      rowMax= rightEdge%nFrameSize/nCameraChannels;
      colMin= topEdge/nFrameSize;
      colMax= bottomEdge/nFrameSize;
      
      //range is the error we allow between width and height
      if((tmpHeight+range) > tmpWidth &&
          (tmpHeight-range)< tmpWidth)
      {
        isSquare = true;
      }
     else {
        isSquare = false;
        Log.i("count", "not square");
      }
    }
    else
      isSquare = false;
  }
  
  /**
   * A round blob leaves the corners of its bounding box off the ball. So it counts as a ball only
   * when at most MaxColorCorners corners match the colour. PixelInQuestion needs at least three
   * slots, and its contents are replaced.
   */
  public boolean checkBall(byte[] cameraBytes, SampleCvViewBase.Color col, int[] PixelInQuestion, 
      int cameraChannels, int frameSize )
  {
    if(isSquare)
    {
      // Each corner offset is its row times the frame stride plus its pixel column times the
      // channels, and three bytes are read from there.
      int topLeft    = (colMin * frameSize) + (rowMin * cameraChannels);
      int topRight    = (colMin * frameSize) + (rowMax *cameraChannels);
      int bottomLeft    = (colMax * frameSize) + (rowMin * cameraChannels);
      int bottomRight    = (colMax * frameSize) + (rowMax * cameraChannels);
      int tmpCounter = 0;
      PixelInQuestion[0]= cameraBytes[topLeft] & 0xff;
      PixelInQuestion[1]= cameraBytes[topLeft +1] & 0xff;
      PixelInQuestion[2]= cameraBytes[topLeft +2] & 0xff;
      BallFollowingView.GetPixelHSV(PixelInQuestion);
      tmpCounter += (BallFollowingView.isColor(col, PixelInQuestion)) ? 1 :0;
      
      PixelInQuestion[0]= cameraBytes[topRight] & 0xff;
      PixelInQuestion[1]= cameraBytes[topRight +1] & 0xff;
      PixelInQuestion[2]= cameraBytes[topRight +2] & 0xff;
      BallFollowingView.GetPixelHSV(PixelInQuestion);
      tmpCounter += (BallFollowingView.isColor(col, PixelInQuestion)) ? 1 :0;
      
      PixelInQuestion[0]= cameraBytes[bottomLeft] & 0xff;
      PixelInQuestion[1]= cameraBytes[bottomLeft +1] & 0xff;
      PixelInQuestion[2]= cameraBytes[bottomLeft +2] & 0xff;
      BallFollowingView.GetPixelHSV(PixelInQuestion);
      tmpCounter += (BallFollowingView.isColor(col, PixelInQuestion)) ? 1 :0;
      
      PixelInQuestion[0]= cameraBytes[bottomRight] & 0xff;
      PixelInQuestion[1]= cameraBytes[bottomRight +1] & 0xff;
      PixelInQuestion[2]= cameraBytes[bottomRight +2] & 0xff;
      BallFollowingView.GetPixelHSV(PixelInQuestion);
      tmpCounter += (BallFollowingView.isColor(col, PixelInQuestion)) ? 1 :0;
      // With MaxColorCorners set to 1, one matching corner still passes, but two reject the blob
      // as not round.
      isBall = tmpCounter <= MaxColorCorners;
      if(!isBall) Log.i("count", "not round");
    }
    else 
      isBall = false;
    return isBall;
  }
  /**
   * MaxColorCorners and mBallRangeWidthHeight are not copied, so this ball keeps its own distance
   * level.
   */
  public void Copy(Ball tmpBall)
  {
    leftEdge = tmpBall.leftEdge;
    rightEdge = tmpBall.rightEdge;
    bottomEdge = tmpBall.bottomEdge;
    topEdge = tmpBall.topEdge;
    m_radius = tmpBall.m_radius;
    centerIdxWidth = tmpBall.centerIdxWidth;
    centerIdxHeight = tmpBall.centerIdxHeight;
    actualCenter = tmpBall.actualCenter;
    isSquare = tmpBall.isSquare;
    isBall = tmpBall.isBall;
    rowMax = tmpBall.rowMax;
    rowMin = tmpBall.rowMin;
    colMin = tmpBall.colMin;
    colMax = tmpBall.colMax;
    centerRow = tmpBall.centerRow;
    centerCol = tmpBall.centerCol;
  }
  public void DrawBall(byte[] cameraBytes,  int cameraChannels, int frameSize )
  {
    // Top edge: pixels from rowMin up to rowMax minus one, on row colMin.
    int topLeft    = (colMin * frameSize) + (rowMin * cameraChannels);
    int mtpL = topLeft;
    for(int w=rowMin;w<rowMax; w++)// top
    {
      cameraBytes[mtpL] = (byte) 255;
      cameraBytes[mtpL+1] = (byte) 255;
      cameraBytes[mtpL+2] = (byte) 255;
      mtpL+=cameraChannels;
    }
    topLeft    +=frameSize;
    int  diff = rowMax-rowMin;
    // For each following row up to colMax, paints the left pixel and the pixel diff columns to its
    // right; mtpL ends on the right pixel of the last row.
    for(int h=colMin;h<colMax; h++)// sides
    {
      mtpL = topLeft;
      cameraBytes[mtpL] = (byte) 255;
      cameraBytes[mtpL+1] = (byte) 255;
      cameraBytes[mtpL+2] = (byte) 255;
      mtpL+=(diff)*cameraChannels;      
      cameraBytes[mtpL] = (byte) 255;
      cameraBytes[mtpL+1] = (byte) 255;
      cameraBytes[mtpL+2] = (byte) 255;
      topLeft+=frameSize;
    }
    cameraBytes[actualCenter] = (byte) 255;
    cameraBytes[actualCenter+1] = (byte) 255;
    cameraBytes[actualCenter+2] = (byte) 255;

    // If colMin equals colMax the side loop never runs, so mtpL still sits at the end of the top
    // edge and this pass retraces it.
    for(int w=rowMin;w<rowMax; w++)// bottom, from the last side pixel leftwards
    {
      cameraBytes[mtpL] = (byte) 255;
      cameraBytes[mtpL+1] = (byte) 255;
      cameraBytes[mtpL+2] = (byte) 255;
      mtpL-=cameraChannels;
    }
  }
}
