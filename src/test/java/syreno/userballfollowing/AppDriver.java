/*
 * Acts as the user and Android for the app tests. launch clears the static address before
 * starting, so start's handed-back address is the only one the app holds. start must come before
 * followFrames, because followFrames drives the view that Start put on screen. socket and commands
 * read the robot's end of the link, and commands drains the pipe, so each call returns only what
 * was sent since the previous call.
 */
package syreno.userballfollowing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import java.io.IOException;
import java.io.PipedInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Plays the user and Android around the app under Robolectric: launches it, hands back an
 * address, presses Start, creates the camera surface, and reads what the robot is sent.
 */
public class AppDriver {
  static final String ADDRESS = "00:11:22:33:44:55";
  /**
   * The same service UUID that SyreNoRobotController uses, so socket() names the link the
   * controller opened.
   */
  private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

  /** Grants the Bluetooth permissions as a user would. */
  public static void grantBluetooth() {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
  }

  /** Launches the manifest's launcher activity. */
  static ActivityController<BallFollowingAct> launch() {
    grantBluetooth();
    // The address is static and would otherwise carry over from an earlier test in the same JVM,
    // letting Start proceed without a search.
    BallFollowingAct.s_MACAddress = null;
    Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("syreno.userballfollowing");
    return Robolectric.buildActivity(BallFollowingAct.class, launcher).setup();
  }

  /** Hands ADDRESS back as the search would, sets the form and presses Start. */
  static BallFollowingView start(BallFollowingAct act, int colourId, int level, int typeId) {
    // Request code 1 and the key "deviceAddress" match the code the search is started with and the
    // extra that BluetoothDiscoveryActivity returns.
    act.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("deviceAddress", ADDRESS));
    ((RadioGroup) act.findViewById(R.id.radioGroup1)).check(colourId);
    ((SeekBar) act.findViewById(R.id.seekBar1)).setProgress(level);
    ((RadioGroup) act.findViewById(R.id.radioGroupRobotType)).check(typeId);
    act.findViewById(R.id.imageButtonStart).performClick();
    // Pressing Start is expected to replace the form with the follower view as the content's only
    // child.
    return (BallFollowingView) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
  }

  /**
   * Creates the surface as Android would, then waits for the frame thread; true when it ended
   * after the camera's last frame.
   */
  static boolean followFrames(BallFollowingView view) throws InterruptedException {
    // Threads already alive are left out, so only the threads the surface callbacks start are
    // waited for.
    Set<Thread> before = Thread.getAllStackTraces().keySet();
    ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
    for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
      callback.surfaceCreated(holder);
    }
    boolean ended = true;
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (!before.contains(thread) && !thread.isDaemon()) {
        // Each new non-daemon thread gets up to 30 s; a thread still alive after that makes the
        // result false.
        thread.join(30000);
        ended &= !thread.isAlive();
      }
    }
    return ended;
  }

  /** The robot's end of the Bluetooth link. */
  static BluetoothSocket socket() throws IOException {
    return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
        .createRfcommSocketToServiceRecord(SPP_UUID);
  }

  /** The commands the robot has been sent since the last call. */
  static List<String> commands() throws IOException {
    PipedInputStream sink = shadowOf(socket()).getOutputStreamSink();
    // available() is what the pipe holds now, and reading it empties the pipe, which is why each
    // call returns only newer commands.
    byte[] bytes = new byte[sink.available()];
    sink.read(bytes);
    String text = new String(bytes, "US-ASCII");
    // An empty string would split into one empty element, so it becomes an empty list; split also
    // drops the empty piece after the final newline.
    return text.isEmpty() ? new ArrayList<String>() : Arrays.asList(text.split("\n"));
  }
}
