/*
 * Checks the driving decisions without the camera. Each test builds balls or direction values by
 * hand, runs them through BallFollowingBrain, DirectionVector, ScreenData or the controller, and
 * compares the commands drained with AppDriver.commands. Each expected command can be traced back
 * through driveVehicle to the turn and speed the brain chose. Because the socket pipe is shared,
 * the tests drain it right after each step so commands from one step do not mix with the next.
 */
package syreno.userballfollowing;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import syreno.graduate.robotcontroller.SyreNoRobotController;
import syreno.graduate.robotcontroller.SyreNoRobotController.SteeringType;
import syreno.userballfollowing.ScreenData.ScreenLocation;

@RunWith(RobolectricTestRunner.class)
public class DrivingRulesTest {

  @Before
  public void grant() {
    AppDriver.grantBluetooth();
  }

  private static Ball ball(int centerCol, int radius) {
    // Level 3 with isBall set and a chosen centre column and radius; the other fields keep the
    // constructor's values.
    Ball ball = new Ball(3);
    ball.isBall = true;
    ball.centerCol = centerCol;
    ball.m_radius = radius;
    return ball;
  }

  private static String drive(BallFollowingBrain brain, Ball ball) throws Exception {
    brain.DecideAction(ball);
    // Only the first command of the call is compared; commands() also drains the pipe, so the next
    // call starts empty.
    return AppDriver.commands().get(0) + " " + BallFollowingBrain.sRobotInstruction;
  }

  @Test
  public void speedFollowsTheBallsDistance() throws Exception {
    BallFollowingBrain servo = new BallFollowingBrain(AppDriver.ADDRESS, SteeringType.SERVO);
    assertEquals("S0,100 Drive Forward", drive(servo, ball(320, 10)));  // far: 2.25
    // Traced back through driveVehicle, "S0,50" means turn 0.5 and speed 0.75.
    assertEquals("S0,50 Drive Forward", drive(servo, ball(320, 30)));   // 0.75
    assertEquals("S0,0 Stop", drive(servo, ball(320, 40)));             // 0.56
    // Too close: backward, and a servo's steering is mirrored as it reverses.
    assertEquals("S-25,-40 Drive Backward", drive(servo, ball(400, 75))); // 0.3
    // The same distance with the ball on the left: "S50,-40" is turn 0.75 at speed 0.3.
    assertEquals("S50,-40 Turn Left", drive(servo, ball(160, 75)));

    BallFollowingBrain tracked = new BallFollowingBrain(AppDriver.ADDRESS, SteeringType.TRACKED);
    // "T-90,10" gives forward -0.4 and sideways -0.5, so turn 0.25: tracked reverses toward the
    // ball without the servo's mirroring.
    assertEquals("T-90,10 Turn Left", drive(tracked, ball(160, 75)));
  }

  /** The commands sent for a ball seen at centerCol, then lost for 30 frames. */
  private static List<String> loseBall(SteeringType steering, int centerCol) throws Exception {
    BallFollowingBrain brain = new BallFollowingBrain(AppDriver.ADDRESS, steering);
    // The command for the frame where the ball is seen is drained and dropped.
    brain.DecideAction(ball(centerCol, 40));
    AppDriver.commands();
    List<String> sent = new ArrayList<String>();
    for (int frame = 1; frame <= 30; frame++) {
      // A new Ball(3) that ball() has not set up is fed for every frame in which the ball is lost.
      brain.DecideAction(new Ball(3));
      List<String> commands = AppDriver.commands();
      // A frame that sends nothing is recorded as "-".
      sent.add(commands.isEmpty() ? "-" : commands.get(0));
    }
    return sent;
  }

  private static List<String> repeat(String command, int times) {
    return Collections.nCopies(times, command);
  }

  @Test
  public void aLostBallIsSoughtOnTheSideItWasLastSeen() throws Exception {
    List<String> left = new ArrayList<String>(repeat("T-10,70", 24));
    left.addAll(repeat("T0,0", 6));
    // Seen at column 100, "T-10,70" traces to speed 0.65 and turn 0.3; it repeats for 24 frames
    // before the tracks stop.
    assertEquals(left, loseBall(SteeringType.TRACKED, 100));

    List<String> right = new ArrayList<String>(repeat("T90,-30", 24));
    right.addAll(repeat("T0,0", 6));
    // Seen at column 540, "T90,-30" is speed 0.65 and turn 0.8.
    assertEquals(right, loseBall(SteeringType.TRACKED, 540));

    List<String> servo = new ArrayList<String>(repeat("-", 25));
    servo.addAll(repeat("S0,0", 5));
    // A servo robot sends nothing for 25 frames, then stops.
    assertEquals(servo, loseBall(SteeringType.SERVO, 100));

    // A ball lost at the centre gives a stop on every frame.
    assertEquals(repeat("T0,0", 30), loseBall(SteeringType.TRACKED, 320));
  }

  @Test
  public void directionComesFromTheOldestAndNewestOfFourValues() {
    DirectionVector vector = new DirectionVector();
    List<ScreenLocation> seen = new ArrayList<ScreenLocation>();
    for (double value : new double[] {0.50, 0.48, 0.47, 0.45, 0.46, 0.50, 0.52}) {
      vector.updateDirection(value);
      seen.add(vector.getDirection());
    }
    // The first three values give NONE. The fourth compares 0.50 with 0.45 and gives LEFT. 0.48 to
    // 0.46 and 0.47 to 0.50 give NONE, and 0.45 to 0.52 gives RIGHT.
    assertEquals(Arrays.asList(ScreenLocation.NONE, ScreenLocation.NONE, ScreenLocation.NONE,
        ScreenLocation.LEFT, ScreenLocation.NONE, ScreenLocation.NONE, ScreenLocation.RIGHT), seen);
    // Expected to be LEFT even though the newest direction is RIGHT.
    assertEquals(ScreenLocation.LEFT, vector.getLastDirection());
  }

  @Test
  public void screenSplitsIntoThirds() {
    ScreenData data = new ScreenData();
    List<ScreenLocation> seen = new ArrayList<ScreenLocation>();
    for (int centerCol : new int[] {211, 212, 428, 429}) {
      data.calculatePixelInformation(ball(centerCol, 40));
      seen.add(data.GetBallLocation());
    }
    assertEquals(Arrays.asList(ScreenLocation.LEFT, ScreenLocation.CENTER, ScreenLocation.CENTER,
        ScreenLocation.RIGHT), seen);

    data.calculatePixelInformation(new Ball(3));
    assertEquals(ScreenLocation.NONE, data.GetBallLocation());
    // With the ball lost, turnValue keeps the last column seen as a fraction of 640.
    assertEquals(429.0 / 640, data.turnValue, 1e-9);
  }

  @Test
  public void controllerMixesEachSteeringType() throws Exception {
    SyreNoRobotController robot = new SyreNoRobotController(AppDriver.ADDRESS);
    robot.driveVehicle(0.8, 0.65, SteeringType.SERVO);
    robot.driveVehicle(0.8, 0.65, SteeringType.TRACKED);
    robot.driveVehicle(1.0, 1.0, SteeringType.TRACKED);
    robot.driveVehicle(0.0, 0.0, SteeringType.SERVO);
    // Turn 0.8 and speed 0.65 give sideways 0.6 and forward 0.3; the tracked left sum 2.0 is
    // clipped to 100; turn and speed 0 give -1 on both axes.
    assertEquals(Arrays.asList("S60,30", "T90,-30", "T100,0", "S-100,-100"), AppDriver.commands());

    robot.disconnect();
    robot.driveVehicle(0.8, 0.65, SteeringType.SERVO);
    // getRemoteDevice rejects "robot" as an address, the constructor catches that, and this
    // controller sends nothing either.
    new SyreNoRobotController("robot").driveVehicle(0.8, 0.65, SteeringType.SERVO);
    assertEquals(Collections.emptyList(), AppDriver.commands());
  }
}
