package syreno.userballfollowing;

import syreno.graduate.robotcontroller.SyreNoRobotController;

/**
 * Turns each frame's Ball into a drive command and debug values. Distances are compared against
 * 2.0, 0.6 and 0.4.
 */
public class BallFollowingBrain
{  
  // Driving Parameter
  private static final String sFORWARD = "Drive Forward";
  private static final String sBACKWARD = "Drive Backward";
  private static final String sLEFT = "Turn Left";
  private static final String sRIGHT = "Turn Right";
  private static final String sSTOP = "Stop";

  // Ball distance thresholds.
  private static final double sf_BallFarDistance = 2.0;
  private static final double sf_BallMediumDistance = .6;
  private static final double sf_BallCloseDistance = .4;

  // These are the Strings for external viewing and debugging.
  public static String sRobotInstruction = new String("");
  public static String sBallDirection = new String("");
  public static double sRobotThrottle = 0.0;
  public static double sBallDistance = 0.0;

  // ==========================================================================
  // Constants
  // Number of frames to keep turning after the ball is lost.

  private static final int MAX_TURN_TIME = 25;

  // ==========================================================================
  // Member variables
  private ScreenData mData;
  public SyreNoRobotController mController;
  public String mBluetoothMACAddress;

  private ScreenData.ScreenLocation mPreviousBallLocation= ScreenData.ScreenLocation.NONE;

  private int mTimer = 0;

  double mTimerSeconds =0.0;
  Stopwatch mWatch;
  final double fMaxDistanceTimerSeconds = 1.0;
  DirectionVector mDirectionVector;
  // Velocity Drivers
  ScreenData mPreviousBallData;
  double mThrottle = 1.0;
  double mTurningThrottle = 1.0;
  double mThrottleStep = .1;
  // Driving type
  SyreNoRobotController.SteeringType mSteeringType;

  public BallFollowingBrain(String macAddressOfRobot, SyreNoRobotController.SteeringType steeringType)
  {
    mSteeringType = steeringType;
    mData = new ScreenData();
    mDirectionVector = new DirectionVector();
    mPreviousBallData= new ScreenData();
    mBluetoothMACAddress = macAddressOfRobot;
    mController= new SyreNoRobotController(mBluetoothMACAddress);
    mWatch = new Stopwatch();
  }

  public boolean DecideAction( Ball ball )
  {
    if(ball.isBall)
    {
      // if we have a ball, then we always have
      // to update the ball data.
      mData.calculatePixelInformation(ball);
      // Order matters here. The search falls back on mPreviousBallLocation once the ball is lost.
      // mPreviousBallData is copied before ControlRobot can mirror mData.turnValue.
      mPreviousBallLocation = mData.GetBallLocation();  
      mDirectionVector.updateDirection(mData.turnValue);
      mPreviousBallData.Copy(mData);
      CreateDrivingInstruction(mPreviousBallData.MaxBallLocation, mData.mBallDistance);
      // reset timer
      mTimer = 0;    
      // Above 2.0 the robot drives at full speed. Above 0.6 the speed is the distance capped at
      // 1.0. Below 0.4 the speed is the distance itself. From 0.4 to 0.6 the speed is 0.5, the
      // same speed used when no ball is seen.
      if(mData.mBallDistance>sf_BallFarDistance)
      {
        ControlRobot(1.0);
      }
      else if(mData.mBallDistance>sf_BallMediumDistance)
      {
        ControlRobot(Math.min(mData.mBallDistance, 1.0));
      }
      else if(mData.mBallDistance<sf_BallCloseDistance)
      {
        ControlRobot(mData.mBallDistance);
      }
      else
      {
        // Stop.
        ControlRobot(.5);
      }
      sBallDirection = ""+mDirectionVector.getDirection(); // Debug String
      sRobotThrottle = mThrottle;
      sBallDistance = mPreviousBallData.mBallDistance;
      
      return true;
    }
    else
    {
      mDirectionVector.clearSpeed();
      mThrottle= 1.0f;
      sRobotThrottle = mThrottle;
      sBallDistance = 0.0;
      
      CreateDrivingInstruction( ScreenData.ScreenLocation.NONE, sf_BallCloseDistance);
      
      sBallDirection = ""+mDirectionVector.getDirection(); // Debug String
     
      // A tracked robot keeps turning toward the side where the ball was last seen.
      if(TryFindBall2())
      {
        if (mSteeringType == SyreNoRobotController.SteeringType.TRACKED)
        {
          ControlRobot(mPreviousBallLocation);
        }
        // in servo mode we do nothing but adjust our ball location number over time
        // in the TryFind2 method.
      }
      else
      {
        // Drives with turn 0.5 and speed 0.5.
        mPreviousBallLocation = ScreenData.ScreenLocation.NONE;        
        ControlRobot(mPreviousBallLocation);
      }
    }
    return false;
  }

  // *************************************************************************
  // Function: Try Find Ball
  // Algorithm: If the ball was last seen to the left or right, keep turning
  //            for MAX_TURN_TIME frames, then forget the last location.
  // ************************************************************************ 
  private boolean TryFindBall2()
  {
    // not currently finding the ball so try to find it.
    if ((mPreviousBallLocation == ScreenData.ScreenLocation.LEFT || 
        mPreviousBallLocation == ScreenData.ScreenLocation.RIGHT) && mTimer == 0)
    {
      // We should have a turning movement going, keep turning.
      mTimer =MAX_TURN_TIME;
    }
    if (mTimer > 0)
    {
      mTimer--;
      if (mTimer == 0)
      {
        mPreviousBallLocation= ScreenData.ScreenLocation.NONE;
      }
      return true;
    }    
    return false;
  }
  /**
   * Only sets the debug instruction. A location without a case leaves it unchanged.
   */
  private void CreateDrivingInstruction(ScreenData.ScreenLocation turnInstruction, double xDistance)
  {
    switch (turnInstruction)
    {
    case LEFT:
      sRobotInstruction = sLEFT;
      break;
    case CENTER:
      if (xDistance >sf_BallMediumDistance)
      { 
        sRobotInstruction = sFORWARD;
      }
      else if(xDistance < sf_BallCloseDistance)
      {
        sRobotInstruction = sBACKWARD;       
      }
      else
      {
        sRobotInstruction = sSTOP;
      }
      break;
    case RIGHT:
      sRobotInstruction = sRIGHT;
      break;
    case NONE:
      sRobotInstruction = sSTOP;
      break;
    default:
    }
  }
  
  // Drives the robot with the current turn value at the given speed.
  // Below half speed a servo-steered robot reverses, so its turn value is mirrored.
  
  public void ControlRobot(double factorForSlowDown)
  {
    // Flips mData.turnValue in place, so 0.3 becomes 0.7. Each slow call flips it again.
    if(factorForSlowDown< .5 && mSteeringType == SyreNoRobotController.SteeringType.SERVO)
    {
      mData.turnValue = 1.0-mData.turnValue;
    }
    mController.driveVehicle(mData.turnValue, factorForSlowDown, mSteeringType);
  }
  // *************************************************************************
  // Function: Control Robots
  // Drives with fixed turn and speed values for a screen location.
  // ************************************************************************ 

  public void ControlRobot(ScreenData.ScreenLocation ballLocation)
  {
    // Turn values use the same 0..1 scale as mData.turnValue. CENTER, NONE and BACKWARD all use
    // 0.5.
    switch(ballLocation)
    {
    case LEFT:
      mController.driveVehicle(0.3, 0.65, mSteeringType);
      break;
    case CENTER:
      mController.driveVehicle(0.5, 1, mSteeringType);
      break;
    case RIGHT:
      mController.driveVehicle(0.8, 0.65, mSteeringType);
      break;
    case NONE:
      mController.driveVehicle(0.5, 0.5, mSteeringType);
      break;
    case BACKWARD:
      mController.driveVehicle(0.5, 0.0, mSteeringType);
      break;
    default:
    }
  }
}
