/*
 * Checks the pixel rules under the tracker: the RGB-to-HSV conversion, the colour windows for red,
 * green and blue, and the width-to-height test each level sets through CalculateRadius. It also
 * checks how many corners of a blob's box may match the ball's colour before checkBall refuses it.
 * Blobs are built as byte offsets into a 640 by 480 frame of 4-byte pixels.
 */
package syreno.userballfollowing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import syreno.userballfollowing.SampleCvViewBase.Color;

@RunWith(RobolectricTestRunner.class)
public class TrackingRulesTest {
  /**
   * Bytes per row: 640 pixels of 4 bytes each, so the pixel at (row, col) starts at row *
   * FRAME_SIZE + col * 4.
   */
  private static final int FRAME_SIZE = 640 * 4;

  private static int[] hsv(int r, int g, int b) {
    int[] pixel = {r, g, b};
    // The array is converted in place.
    BallFollowingView.GetPixelHSV(pixel);
    return pixel;
  }

  @Test
  public void convertsRgbToHsv() {
    // Hue is in half degrees, 0 to 180, so green's 120° is 60 and blue's 240° is 120; saturation
    // and value run to 255.
    assertArrayEquals(new int[] {0, 255, 255}, hsv(255, 0, 0));
    assertArrayEquals(new int[] {60, 255, 255}, hsv(0, 255, 0));
    assertArrayEquals(new int[] {120, 255, 255}, hsv(0, 0, 255));
    assertArrayEquals(new int[] {0, 0, 128}, hsv(128, 128, 128));
    // A red with some blue wraps round to the top of the hue scale.
    assertArrayEquals(new int[] {174, 255, 255}, hsv(255, 0, 51));
  }

  private static boolean is(Color colour, int h, int s, int v) {
    return BallFollowingView.isColor(colour, new int[] {h, s, v});
  }

  @Test
  public void redWrapsRoundZeroAndNeedsStrongColour() {
    // Hue 0 and 170 pass and 100 fails; hue 10 fails at value 200 but passes at 245; saturation
    // 40, value 40 and saturation 100 at value 200 each fail.
    assertEquals(Arrays.asList(true, true, false, false, true, false, false, false),
        Arrays.asList(is(Color.RED, 0, 200, 200), is(Color.RED, 170, 200, 200),
            is(Color.RED, 100, 200, 200), is(Color.RED, 10, 200, 200),
            is(Color.RED, 10, 200, 245), is(Color.RED, 0, 40, 255),
            is(Color.RED, 0, 200, 40), is(Color.RED, 0, 100, 200)));
  }

  @Test
  public void greenNeedsItsHueSaturationAndValue() {
    // Hue 60 passes, hues 30 and 95 fail, and saturation 69 or value 59 is already refused.
    assertEquals(Arrays.asList(true, false, false, false, false),
        Arrays.asList(is(Color.GREEN, 60, 200, 200), is(Color.GREEN, 30, 200, 200),
            is(Color.GREEN, 95, 200, 200), is(Color.GREEN, 60, 69, 200),
            is(Color.GREEN, 60, 200, 59)));
  }

  @Test
  public void blueNeedsItsHueAndStrongColour() {
    // Hue 110 passes and 85 and 120 fail; saturation 100 fails at value 200 but passes at 250;
    // value 40 fails.
    assertEquals(Arrays.asList(true, false, false, false, true, false),
        Arrays.asList(is(Color.BLUE, 110, 200, 200), is(Color.BLUE, 85, 200, 200),
            is(Color.BLUE, 120, 200, 200), is(Color.BLUE, 110, 100, 200),
            is(Color.BLUE, 110, 100, 250), is(Color.BLUE, 110, 200, 40)));
  }

  /** A blob centred at (320, 240) with the given half width and half height, measured. */
  private static Ball blob(int level, int halfWidth, int halfHeight) {
    Ball ball = new Ball(level);
    // The left and right edges sit on row 240 and the top and bottom on column 320, all as byte
    // offsets.
    ball.leftEdge = 240 * FRAME_SIZE + (320 - halfWidth) * 4;
    ball.rightEdge = 240 * FRAME_SIZE + (320 + halfWidth) * 4;
    ball.topEdge = (240 - halfHeight) * FRAME_SIZE + 320 * 4;
    ball.bottomEdge = (240 + halfHeight) * FRAME_SIZE + 320 * 4;
    ball.CalculateRadius(FRAME_SIZE, 4, 5);
    return ball;
  }

  @Test
  public void eachLevelSetsTheWidthHeightTolerance() {
    // level, then the half heights beside a half width of 20 that just pass and just fail.
    int[][] levels = {{0, 99, 100}, {1, 11, 10}, {2, 11, 10}, {3, 11, 10}, {4, 18, 17},
        {5, 19, 18}, {9, 11, 10}};
    // At a half width of 20: level 0 accepts a half height of 99 and refuses 100. Levels 1 to 3
    // accept 11 and refuse 10. Level 4 needs 18, level 5 needs 19, and level 9 behaves like levels
    // 1 to 3.
    for (int[] level : levels) {
      assertEquals("level " + level[0], true, blob(level[0], 20, level[1]).isSquare);
      assertEquals("level " + level[0], false, blob(level[0], 20, level[2]).isSquare);
    }
    // A 10 by 10 blob is refused even though its sides are equal.
    assertFalse(blob(3, 5, 5).isSquare);
  }

  @Test
  public void eachLevelSetsHowManyCornersMayMatch() {
    // level, then the corners of the ball's colour it allows.
    int[][] levels = {{0, 4}, {1, 3}, {2, 2}, {3, 1}, {4, 1}, {5, 0}, {9, 1}};
    // Pixel indices in row * 640 + col form: rows 200 and 280, columns 300 and 340.
    int[] cornerPixels = {200 * 640 + 300, 200 * 640 + 340, 280 * 640 + 300, 280 * 640 + 340};
    for (int[] level : levels) {
      for (int corners = 0; corners <= 4; corners++) {
        byte[] frame = new byte[FRAME_SIZE * 480];
        Arrays.fill(frame, (byte) 128);
        for (int i = 0; i < corners; i++) {
          // Zeroing the first and third bytes leaves only the middle channel, making the pixel
          // green, while the rest of the frame stays grey at 128.
          frame[cornerPixels[i] * 4] = 0;
          frame[cornerPixels[i] * 4 + 2] = 0;
        }
        Ball ball = new Ball(level[0]);
        // isSquare is set directly, so only the corner count decides the result.
        ball.isSquare = true;
        ball.rowMin = 300; ball.rowMax = 340; ball.colMin = 200; ball.colMax = 280;
        assertEquals("level " + level[0] + ", corners " + corners, corners <= level[1],
            ball.checkBall(frame, Color.GREEN, new int[3], 4, FRAME_SIZE));
      }
    }
    Ball flat = blob(3, 40, 5);
    // A blob 80 wide and 10 tall is not square, so checkBall refuses it.
    assertFalse(flat.checkBall(new byte[FRAME_SIZE * 480], Color.GREEN, new int[3], 4, FRAME_SIZE));
  }
}
