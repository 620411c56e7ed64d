/*
 * Asserts nothing, so it passes whenever the run finishes, even when followFrames reports a frame
 * thread still alive; what it prints is everything one full run sent.
 */
package syreno.userballfollowing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here: launches BallFollowingAct, hands back the
 * robot's address as the search would, presses Start (green ball, tracked robot), creates the
 * camera surface as Android would, follows the frames of -Dcamera.frames, and prints what the
 * robot is sent. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  @Test
  public void start() throws Exception {
    BallFollowingAct act = AppDriver.launch().get();
    BallFollowingView view = AppDriver.start(act, R.id.radioGreen, 3, R.id.robotTypeTracked);
    AppDriver.followFrames(view);
    for (String command : AppDriver.commands()) {
      System.out.println("robot <- " + command);
    }
    System.out.println("last instruction: " + BallFollowingBrain.sRobotInstruction);
  }
}
