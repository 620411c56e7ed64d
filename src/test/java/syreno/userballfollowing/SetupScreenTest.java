/*
 * Checks the setup form before the follower runs. On launch it checks the window flags and the
 * form's widgets, and that Start needs an address. It also checks that Start hands the chosen
 * colour, robot type, address and level to the new view. Last, the options menu must change the
 * colour of a follower that is already running.
 */
package syreno.userballfollowing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import syreno.graduate.robotcontroller.SyreNoRobotController;

@RunWith(RobolectricTestRunner.class)
public class SetupScreenTest {

  @Test
  public void opensFullScreenOnTheForm() {
    BallFollowingAct act = AppDriver.launch().get();

    int flags = act.getWindow().getAttributes().flags;
    assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    assertTrue(act.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
    // A maximum of 5 allows levels 0 to 5.
    assertEquals(5, ((SeekBar) act.findViewById(R.id.seekBar1)).getMax());
    for (int id : new int[] {R.id.buttonSearchAddress, R.id.macTextView, R.id.radioRed,
        R.id.radioGreen, R.id.radioBlue, R.id.robotTypeTracked, R.id.robotTypeServo}) {
      assertNotNull(act.findViewById(id));
    }

    // Without an address Start keeps the form.
    act.findViewById(R.id.imageButtonStart).performClick();
    // The Start button is still there, so the form was not replaced; launch had cleared the static
    // address.
    assertNotNull(act.findViewById(R.id.imageButtonStart));

    // Handed in directly with request code 1, as the search would return it.
    act.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("deviceAddress", AppDriver.ADDRESS));
    assertEquals(AppDriver.ADDRESS, ((TextView) act.findViewById(R.id.macTextView)).getText().toString());
  }

  @Test
  public void startBuildsTheFollowerFromTheForm() throws Exception {
    BallFollowingAct act = AppDriver.launch().get();
    BallFollowingView view = AppDriver.start(act, R.id.radioGreen, 5, R.id.robotTypeTracked);

    assertEquals(SampleCvViewBase.Color.GREEN, view.mBallColor);
    assertEquals(SyreNoRobotController.SteeringType.TRACKED, view.robotBrain.mSteeringType);
    assertEquals(AppDriver.ADDRESS, view.robotBrain.mBluetoothMACAddress);
    // CurrentBall is read by reflection; level 5 giving MaxColorCorners 0 matches
    // TrackingRulesTest, where level 5 allows no matching corner.
    java.lang.reflect.Field ball = BallFollowingView.class.getDeclaredField("CurrentBall");
    ball.setAccessible(true);
    assertEquals(0, ((Ball) ball.get(view)).MaxColorCorners); // level 5
  }

  @Test
  public void menuSetsTheColourOfARunningFollower() {
    BallFollowingAct act = AppDriver.launch().get();
    BallFollowingView view = AppDriver.start(act, R.id.radioGreen, 3, R.id.robotTypeServo);
    RoboMenu menu = new RoboMenu(act);
    // The menu is built on a RoboMenu, and its items are expected in the order Red, Blue, Green.
    act.onCreateOptionsMenu(menu);

    String[] titles = {"Red Ball", "Blue Ball", "Green Ball"};
    SampleCvViewBase.Color[] colours = {SampleCvViewBase.Color.RED, SampleCvViewBase.Color.BLUE,
        SampleCvViewBase.Color.GREEN};
    for (int i = 0; i < titles.length; i++) {
      MenuItem item = menu.getItem(i);
      assertEquals(titles[i], item.getTitle().toString());
      act.onOptionsItemSelected(item);
      // Each choice must update both the static colour and the view that is already running.
      assertSame(colours[i], BallFollowingAct.s_BallColor);
      assertSame(colours[i], view.mBallColor);
    }
  }
}
