/*
 * Shows two lists of Bluetooth devices, plus a field for a typed address, and finishes with the
 * chosen address as its result. The paired list is read once in onCreate, and the other list fills
 * as a scan reports devices. onCreate wires the buttons, fills the paired list and registers
 * mReceiver, which appends found devices and marks the end of a scan; onDestroy must follow to
 * stop the scan and unregister. Both lists share one click listener that takes the address from a
 * row's last line, and every route out ends in returnAddress, which sets RESULT_OK and finishes.
 */
package syreno.devicedescovery;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Set;

/**
 * Lists the paired Bluetooth devices and those found by a scan, or takes a typed address. The
 * chosen address goes back to the caller as the extra "deviceAddress" with RESULT_OK.
 */
public class BluetoothDiscoveryActivity extends Activity
{
  public static final String EXTRA_DEVICE_ADDRESS = "deviceAddress";

  private BluetoothAdapter mBtAdapter;
  /**
   * Kept as a field because mReceiver adds rows to it long after onCreate has returned.
   */
  private ArrayAdapter<String> mNewDevices;
  private EditText mAddressText;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.device_list);
    // Back, or leaving any other way, returns no address.
    setResult(Activity.RESULT_CANCELED);

    mAddressText = findViewById(R.id.editText1);
    findViewById(R.id.buttonNewMAC).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v)
      {
        // checkBluetoothAddress accepts only upper-case hex such as 00:11:22:AA:BB:CC, so a typed
        // "0a:1b:2c:3d:4e:5f" is upper-cased first, and trim drops stray spaces.
        String address = mAddressText.getText().toString().trim().toUpperCase();
        if (BluetoothAdapter.checkBluetoothAddress(address))
        {
          returnAddress(address);
        }
        else
        {
          // A bad entry is wiped and the hint shows the error instead, while the activity stays
          // open.
          mAddressText.setText("");
          mAddressText.setHint(R.string.macAddressHintError);
        }
      }
    });
    findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v)
      {
        doDiscovery();
      }
    });

    ArrayAdapter<String> pairedDevices = new ArrayAdapter<String>(this, R.layout.device_name);
    mNewDevices = new ArrayAdapter<String>(this, R.layout.device_name);
    ListView pairedList = findViewById(R.id.paired_devices);
    pairedList.setAdapter(pairedDevices);
    pairedList.setOnItemClickListener(mDeviceClickListener);
    ListView newList = findViewById(R.id.new_devices);
    newList.setAdapter(mNewDevices);
    newList.setOnItemClickListener(mDeviceClickListener);

    // Registered before any scan can be started, so no found device is missed; onDestroy undoes
    // it.
    IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
    filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
    registerReceiver(mReceiver, filter);

    mBtAdapter = BluetoothAdapter.getDefaultAdapter();
    Set<BluetoothDevice> bonded = mBtAdapter.getBondedDevices();
    // The paired title is only shown when there is a device; otherwise the list holds one "none"
    // row, which the click listener refuses because that row is not an address.
    if (bonded.size() > 0)
    {
      findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
      for (BluetoothDevice device : bonded)
      {
        pairedDevices.add(row(device));
      }
    }
    else
    {
      pairedDevices.add(getString(R.string.none_paired));
    }
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Stops a scan that is still running so it does not outlive the screen; the unregister pairs
    // with the registerReceiver in onCreate.
    mBtAdapter.cancelDiscovery();
    unregisterReceiver(mReceiver);
  }

  private void doDiscovery()
  {
    setTitle(R.string.scanning);
    findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
    // A running scan is cancelled first, so pressing Scan again starts a fresh one.
    if (mBtAdapter.isDiscovering())
    {
      mBtAdapter.cancelDiscovery();
    }
    mBtAdapter.startDiscovery();
  }

  /** A list row: the device's name, if it has one, over its address. */
  private static String row(BluetoothDevice device)
  {
    String name = device.getName();
    // For a device named Robot at 00:11:22:33:44:55 the row is "Robot\n00:11:22:33:44:55"; with no
    // name it is the bare address, which the click listener handles the same way.
    return (name == null ? "" : name + "\n") + device.getAddress();
  }

  private void returnAddress(String address)
  {
    Intent intent = new Intent();
    intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
      // The scan is stopped before the address goes back, so the caller does not connect while the
      // adapter is still scanning.
      mBtAdapter.cancelDiscovery();
      // The address is a row's last line; the "none" rows hold none.
      String text = (String) parent.getItemAtPosition(position);
      // With no newline, lastIndexOf gives -1, so the whole row is taken.
      String address = text.substring(text.lastIndexOf('\n') + 1);
      if (BluetoothAdapter.checkBluetoothAddress(address))
      {
        returnAddress(address);
      }
    }
  };

  private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction()))
      {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // Paired devices are already in the other list, so only unpaired ones are added.
        if (device.getBondState() != BluetoothDevice.BOND_BONDED)
        {
          mNewDevices.add(row(device));
        }
      }
      else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction()))
      {
        setTitle(R.string.select_device);
        // An empty found list gets a "none" row so the user can see that the scan ended.
        if (mNewDevices.getCount() == 0)
        {
          mNewDevices.add(getString(R.string.none_found));
        }
      }
    }
  };
}
