/*
 * Holds static, app-wide sensor state: a SensorManager, the latest reading and two flags.
 */
package syreno.userballfollowing;

import android.hardware.SensorManager;

public class compass {		     
		
		 public static SensorManager sensorManager;
		

	     public static boolean sensorChanged = false;
	     public static float sensorValue;
	     
	     public static boolean sensorrunning;

}
