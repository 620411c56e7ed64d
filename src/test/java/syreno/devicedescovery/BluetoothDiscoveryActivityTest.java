/*
 * Drives the discovery screen through the real app. The setup step makes one paired device,
 * presses Search on BallFollowingAct, captures the intent that press starts, and builds
 * BluetoothDiscoveryActivity from it. Each test then picks a row, types an address or backs out,
 * and shownAddress hands the result to the setup screen and reads the address it displays. The
 * cases cover a paired pick, a scan that finds a device, typed input that is refused or accepted,
 * a cancel, and the "none" rows of empty lists.
 */
package syreno.devicedescovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

import syreno.userballfollowing.AppDriver;
import syreno.userballfollowing.BallFollowingAct;

/** Search pressed on the setup screen, the activity it starts run, and its result handed back. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothDiscoveryActivityTest {
  private BallFollowingAct setup;
  private ShadowActivity.IntentForResult search;
  private ActivityController<BluetoothDiscoveryActivity> discovery;
  private BluetoothAdapter adapter;

  @Before
  public void pressSearch() {
    AppDriver.grantBluetooth();
    adapter = BluetoothAdapter.getDefaultAdapter();
    BluetoothDevice paired = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
    shadowOf(paired).setName("Robot");
    // One bonded device named Robot, so the paired list opens with the single row
    // "Robot\n00:11:22:33:44:55".
    shadowOf(adapter).setBondedDevices(Collections.singleton(paired));

    setup = Robolectric.buildActivity(BallFollowingAct.class).setup().get();
    setup.findViewById(R.id.buttonSearchAddress).performClick();
    // Pressing Search only records the intent, so the test starts the discovery activity itself.
    // Request code 1 is also the code AppDriver uses when it hands an address back.
    search = shadowOf(setup).getNextStartedActivityForResult();
    assertEquals(1, search.requestCode);
    discovery = Robolectric.buildActivity(BluetoothDiscoveryActivity.class, search.intent).setup();
  }

  /** Hands the search's result back to the setup screen and returns the address it shows. */
  private String shownAddress() {
    // Only a finished activity has a final result; its code and intent go to the setup screen as
    // if Android had delivered them.
    assertTrue(discovery.get().isFinishing());
    ShadowActivity result = shadowOf(discovery.get());
    shadowOf(setup).receiveResult(search.intent, result.getResultCode(), result.getResultIntent());
    return ((TextView) setup.findViewById(R.id.macTextView)).getText().toString();
  }

  private void choose(int listId, int row) {
    ListView list = discovery.get().findViewById(listId);
    // A null view is passed, and row serves as both position and id; the listener reads only the
    // position.
    list.performItemClick(null, row, row);
  }

  @Test
  public void choosesAPairedDevice() {
    assertEquals(View.VISIBLE, discovery.get().findViewById(R.id.title_paired_devices).getVisibility());
    choose(R.id.paired_devices, 0);
    assertEquals("00:11:22:33:44:55", shownAddress());
  }

  @Test
  public void scansAndChoosesAFoundDevice() {
    BluetoothDiscoveryActivity act = discovery.get();
    act.findViewById(R.id.button_scan).performClick();
    assertEquals(act.getString(R.string.scanning), act.getTitle().toString());
    // The shadow adapter reports the scan as running once Scan is pressed.
    assertTrue(adapter.isDiscovering());

    BluetoothDevice found = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
    // The found device has no name, so its row is the bare address.
    act.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
    act.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    // Broadcasts wait on the main looper; idling it delivers both before the title is checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(act.getString(R.string.select_device), act.getTitle().toString());
    assertEquals(View.VISIBLE, act.findViewById(R.id.title_new_devices).getVisibility());

    choose(R.id.new_devices, 0);
    assertEquals("66:77:88:99:AA:BB", shownAddress());
    // Destroying the activity must stop the scan and leave no receiver registered.
    discovery.destroy();
    assertFalse(adapter.isDiscovering());
    assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
  }

  @Test
  public void takesATypedAddressAndRefusesAnythingElse() {
    EditText typed = discovery.get().findViewById(R.id.editText1);
    // A word that is not an address must leave the activity open, clear the field and swap in the
    // error hint.
    typed.setText("robot");
    discovery.get().findViewById(R.id.buttonNewMAC).performClick();
    assertFalse(discovery.get().isFinishing());
    assertEquals("", typed.getText().toString());
    assertEquals(discovery.get().getString(R.string.macAddressHintError), typed.getHint().toString());

    // Lower case is accepted and comes back upper-cased.
    typed.setText("0a:1b:2c:3d:4e:5f");
    discovery.get().findViewById(R.id.buttonNewMAC).performClick();
    assertEquals("0A:1B:2C:3D:4E:5F", shownAddress());
  }

  @Test
  public void backReturnsNoAddress() {
    discovery.get().onBackPressed();
    assertEquals(Activity.RESULT_CANCELED, shadowOf(discovery.get()).getResultCode());
    // A cancelled result leaves the setup screen's address text empty.
    assertEquals("", shownAddress());
  }

  @Test
  public void emptyListsOfferNothingToChoose() {
    // A new activity reads the empty bonded set when it is created; the one built in the setup
    // step is left alone.
    shadowOf(adapter).setBondedDevices(Collections.<BluetoothDevice>emptySet());
    ActivityController<BluetoothDiscoveryActivity> empty =
        Robolectric.buildActivity(BluetoothDiscoveryActivity.class, search.intent).setup();
    BluetoothDiscoveryActivity act = empty.get();
    act.findViewById(R.id.button_scan).performClick();
    act.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    shadowOf(Looper.getMainLooper()).idle();

    ListView paired = act.findViewById(R.id.paired_devices);
    ListView found = act.findViewById(R.id.new_devices);
    assertEquals(act.getString(R.string.none_paired), paired.getItemAtPosition(0));
    assertEquals(act.getString(R.string.none_found), found.getItemAtPosition(0));
    // Neither "none" row is an address, so neither click finishes the activity.
    paired.performItemClick(null, 0, 0);
    found.performItemClick(null, 0, 0);
    assertFalse(act.isFinishing());
  }
}
