/*
 * Runs the whole app on the stubbed frames and checks what it produces: the box and third lines
 * drawn on the last frame, an unmarked frame when the chosen colour is absent, and the command
 * sequences for tracked and servo robots. Each test launches through AppDriver and waits for the
 * frame thread. It then reads the view's bitmap, the static instruction or the drained commands.
 */
package syreno.userballfollowing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * From the launch through the camera stand-in's frames in stubs/frames: a far green ball in the
 * centre, then a near one on the right, then one on the left of a grey floor.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowingTest {

  @Before
  public void camera() {
    // Points the camera at stubs/frames before the app launches.
    System.setProperty("camera.frames", "stubs/frames");
    // The instruction is static, so it is cleared to keep an earlier test's value from passing the
    // checks.
    BallFollowingBrain.sRobotInstruction = "";
  }

  @Test
  public void findsAndMarksTheBall() throws Exception {
    BallFollowingView view = AppDriver.start(AppDriver.launch().get(), R.id.radioGreen, 3, R.id.robotTypeTracked);
    assertTrue(AppDriver.followFrames(view));

    // The last frame's ball, centred at (100, 240) with radius 40, is boxed in white.
    assertEquals("Turn Left", BallFollowingBrain.sRobotInstruction);
    Bitmap frame = view.mBmpCanvas;
    int whiteLeft = 640, whiteRight = 0;
    for (int x = 0; x < 640; x++) {
      for (int y = 0; y < 480; y++) {
        if (frame.getPixel(x, y) == Color.WHITE) {
          whiteLeft = Math.min(whiteLeft, x);
          whiteRight = Math.max(whiteRight, x);
        }
      }
    }
    // A centre of 100 and a radius of 40 put the box edges near 60 and 140, and 5 pixels either
    // way is allowed.
    assertTrue(whiteLeft >= 55 && whiteLeft <= 65 && whiteRight >= 135 && whiteRight <= 145);
    for (int y = 0; y < 480; y += 60) {
      // The black lines at columns 213 and 426 split the 640-pixel width into thirds.
      assertEquals(Color.BLACK, frame.getPixel(213, y));
      assertEquals(Color.BLACK, frame.getPixel(426, y));
    }
  }

  @Test
  public void aFrameWithoutTheColourHasNoBall() throws Exception {
    BallFollowingView view = AppDriver.start(AppDriver.launch().get(), R.id.radioRed, 3, R.id.robotTypeTracked);
    assertTrue(AppDriver.followFrames(view));

    assertEquals("Stop", BallFollowingBrain.sRobotInstruction);
    // With no red found, the green ball and the grey floor are left unmarked.
    assertEquals(Color.rgb(0, 200, 0), view.mBmpCanvas.getPixel(100, 240));
    assertEquals(Color.rgb(128, 128, 128), view.mBmpCanvas.getPixel(50, 240));
  }

  @Test
  public void drivesTowardTheBallAndDisconnectsOnPause() throws Exception {
    ActivityController<BallFollowingAct> app = AppDriver.launch();
    BallFollowingView view = AppDriver.start(app.get(), R.id.radioGreen, 3, R.id.robotTypeTracked);
    AppDriver.followFrames(view);
    // Tracked: left and right track speeds. Ahead at full speed, then turning on the spot.
    List<String> sent = AppDriver.commands();
    assertEquals("T100,100", sent.get(0));
    // For the near ball on the right the left track runs forward and the right one backward; for
    // the ball on the left it is the other way round.
    assertTrue(sent.get(1).matches("T[1-9]\\d*,-[1-9]\\d*"));
    assertTrue(sent.get(2).matches("T-[1-9]\\d*,[1-9]\\d*"));

    app.pause();
    // Pausing the app must close the link.
    assertFalse(AppDriver.socket().isConnected());
  }

  @Test
  public void servoSteersTowardTheBall() throws Exception {
    BallFollowingView view = AppDriver.start(AppDriver.launch().get(), R.id.radioGreen, 3, R.id.robotTypeServo);
    AppDriver.followFrames(view);
    // Servo: steering, then throttle.
    List<String> sent = AppDriver.commands();
    assertEquals("S0,100", sent.get(0));
    // The robot steers toward the near ball with zero throttle.
    assertTrue(sent.get(1).matches("S[1-9]\\d*,0"));
    assertTrue(sent.get(2).matches("S-[1-9]\\d*,0"));
  }
}
