/*
 * Front screen that gathers settings and then starts ball following. The user picks a robot
 * address through BluetoothDiscoveryActivity, a ball colour from a radio group or the options
 * menu, a robot type and a seek bar value. The start button checks the address, builds a
 * BallFollowingView from these settings and makes it the whole content view. The address and
 * colour live in static fields, and the menu also pushes a colour into a running view. Pausing
 * disconnects the running view's robot controller.
 */
package syreno.userballfollowing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import syreno.devicedescovery.BluetoothDiscoveryActivity;
import syreno.graduate.robotcontroller.SyreNoRobotController;

public class BallFollowingAct extends Activity
{
  // ==========================================================================
  // Shared state
  static String s_MACAddress;
  /**
   * Set by the start button from the radio group and by the menu; null until one of them runs.
   */
  static SampleCvViewBase.Color s_BallColor;
  // ==========================================================================
  // Member variables

  private Button mSearchAddressButton;
  private ImageButton mStartRobotButton;
  private RadioGroup mColorRadioGroup;
  private RadioGroup mRadioGroupRobotType;
  private Activity mMainContext;
  private BallFollowingView mBallFollower;
  private Intent mIntent;

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // Android requires requestWindowFeature to be called before setContentView, so this order must
    // hold.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(R.layout.main);

    // Built once and reused for every search; request code 1 ties its result back to
    // onActivityResult.
    mIntent = new Intent(this, BluetoothDiscoveryActivity.class);
    setGUIViews();
  }

  /**
   * Binds the widgets of the current main layout. It has to run after each
   * setContentView(R.layout.main), because the old widget references belong to the replaced view
   * tree.
   */
  private void setGUIViews()
  {
    mMainContext = this;
    // Search button
    mSearchAddressButton= findViewById(R.id.buttonSearchAddress);
    mSearchAddressButton.setOnClickListener(SearchAddressListener);
    // Start button
    mStartRobotButton= findViewById(R.id.imageButtonStart);
    mStartRobotButton.setOnClickListener(StartRobotListener);
    // Color 
    mColorRadioGroup = findViewById(R.id.radioGroup1);
    // Robot Type 
    mRadioGroupRobotType= findViewById(R.id.radioGroupRobotType);
  }

 private View.OnClickListener SearchAddressListener= new Button.OnClickListener(){
    public void onClick(View v) 
    {
      BallFollowingAct.this.startActivityForResult(mIntent, 1); 
    }
  };

protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if(requestCode== 1)
    {
      // Return from the search activity, get the string which is the address
      // and update the layout. 
      setContentView(R.layout.main);
      setGUIViews();
      // A cancelled search leaves s_MACAddress unchanged.
      if(resultCode==Activity.RESULT_OK)
      {
        ChangeAddress(data.getStringExtra("deviceAddress"));
      }
    }
  }

 private MenuItem mRed;
 private MenuItem mGreen;
 private MenuItem mBlue;
 
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // The items are kept so they can be matched by identity in onOptionsItemSelected.
    mRed = menu.add("Red Ball");
    mBlue = menu.add("Blue Ball");
    mGreen = menu.add("Green Ball");
    return true;
  }

  protected void onPause()
  {
    super.onPause();
    // mBallFollower exists only after the start button has run.
    if ( mBallFollower != null)
    {
      mBallFollower.robotBrain.mController.disconnect();
    }
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item == mRed)
    {
      s_BallColor = SampleCvViewBase.Color.RED;
      if (mBallFollower != null)
      {
        mBallFollower.mBallColor = s_BallColor;
      }
    }
    else if (item == mBlue)
    {
      s_BallColor = SampleCvViewBase.Color.BLUE;
      if (mBallFollower != null)
      {
        mBallFollower.mBallColor = s_BallColor;
      }
    }
    else if (item == mGreen)
    {
      s_BallColor = SampleCvViewBase.Color.GREEN;
      if (mBallFollower != null)
      {
        mBallFollower.mBallColor = s_BallColor;
      }
    }

    // Returns true for every item, including any not created here.
    return true;
  }
  
  public View.OnClickListener StartRobotListener= new ImageButton.OnClickListener(){
    public void onClick(View arg0) 
    {
       // Check the address.
     if(s_MACAddress == null || s_MACAddress.length()!= 17  )
     {
       return;
     }
     
     if(R.id.radioRed == mColorRadioGroup.getCheckedRadioButtonId())
     {
       s_BallColor =SampleCvViewBase.Color.RED;
     }
     else if(R.id.radioBlue == mColorRadioGroup.getCheckedRadioButtonId())
     {
       s_BallColor = SampleCvViewBase.Color.BLUE;
     }
     else
     {
       // Green is also used when no colour button is checked.
       s_BallColor = SampleCvViewBase.Color.GREEN;
     }


     
     SeekBar barDistortionLevel = BallFollowingAct.this.findViewById(R.id.seekBar1);
     // The progress value is passed unchanged to BallFollowingView as its third argument.
     int value = barDistortionLevel.getProgress();
     // Servo steering is used unless the tracked radio button is checked.
     SyreNoRobotController.SteeringType steeringType = SyreNoRobotController.SteeringType.SERVO;
     if(R.id.robotTypeTracked == mRadioGroupRobotType.getCheckedRadioButtonId())
     {
       steeringType = SyreNoRobotController.SteeringType.TRACKED;
     }
     
     // Create the viewer with its parameters. 
     mBallFollower = new BallFollowingView(mMainContext, s_BallColor, value, s_MACAddress, steeringType);
      
     // The view replaces the main layout, so its buttons disappear from the screen until a search
     // result inflates it again.
     setContentView(mBallFollower);
    }

  };

  private void ChangeAddress(String newAddress)
  {
    s_MACAddress = newAddress;
    // Looks up the text view in the current layout, so it must run while the main layout is shown,
    // as it does in onActivityResult.
    TextView macAddressView = findViewById(R.id.macTextView);
    macAddressView.setText(newAddress);
  }

 }
