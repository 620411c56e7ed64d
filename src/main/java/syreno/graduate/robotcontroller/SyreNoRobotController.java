/*
 * Opens an RFCOMM link in the constructor and turns each driveVehicle call into one line of text
 * written to it. Turn and speed are moved to -1..1 around their middle, mixed for the steering
 * type, and clipped to whole percentages by percent. A failed connection leaves the output null,
 * which makes every drive call send nothing. disconnect closes the socket and returns the object
 * to that same state.
 */
package syreno.graduate.robotcontroller;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The link to the robot: a Bluetooth serial (RFCOMM) socket that carries one text command per
 * drive call. Turn and speed run from 0 to 1 with 0.5 as the middle (straight ahead, stop).
 * Commands, each ending in a newline, with whole numbers from -100 to 100:
 * "S&lt;steering&gt;,&lt;throttle&gt;" for servo steering (negative steers left, negative
 * throttle drives backward), "T&lt;left&gt;,&lt;right&gt;" for the track speeds of a tracked robot.
 */
public class SyreNoRobotController
{
  public static enum SteeringType {SERVO, TRACKED}

  private static final String TAG = "SyreNoRobotController";
  /** Serial port profile. */
  private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

  /**
   * Both stay null until the constructor connects and become null again after disconnect;
   * driveVehicle checks only mOutput.
   */
  private BluetoothSocket mSocket;
  private OutputStream mOutput;

  public SyreNoRobotController(String address)
  {
    try
    {
      BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
          .createRfcommSocketToServiceRecord(SPP_UUID);
      // connect blocks until the link is made or fails. Any failure, including getRemoteDevice
      // rejecting a malformed address, leaves both fields null.
      socket.connect();
      mOutput = socket.getOutputStream();
      mSocket = socket;
    }
    catch (Exception e)
    {
      Log.e(TAG, "Could not connect to the robot at " + address, e);
    }
  }

  public void driveVehicle(double turn, double speed, SteeringType steering)
  {
    // Read once into a local so that a disconnect between the check and the write cannot null it
    // during the call.
    OutputStream output = mOutput;
    if (output == null)
    {
      return;
    }
    // Turn 0.8 and speed 0.65 give sideways 0.6 and forward 0.3, sent as "S60,30" for servo and
    // "T90,-30" for tracked. Turn and speed of 1.0 give "T100,0", because the left sum of 2.0 is
    // clipped.
    double forward = (speed - 0.5) * 2;
    double sideways = (turn - 0.5) * 2;
    String command;
    if (steering == SteeringType.TRACKED)
    {
      command = "T" + percent(forward + sideways) + "," + percent(forward - sideways);
    }
    else
    {
      command = "S" + percent(sideways) + "," + percent(forward);
    }
    try
    {
      output.write((command + "\n").getBytes("US-ASCII"));
      output.flush();
    }
    catch (IOException e)
    {
      Log.e(TAG, "Could not send " + command, e);
    }
  }

  public void disconnect()
  {
    if (mSocket == null)
    {
      return;
    }
    try
    {
      mSocket.close();
    }
    catch (IOException e)
    {
      Log.e(TAG, "Could not close the link", e);
    }
    mSocket = null;
    mOutput = null;
  }

  /** -1..1 to a whole percentage, clipped. */
  private static long percent(double value)
  {
    // Clipping before rounding keeps every figure within -100..100.
    return Math.round(Math.max(-1, Math.min(1, value)) * 100);
  }
}
