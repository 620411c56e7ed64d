/*
 * Turns a detected ball into a horizontal screen zone and a distance. With no ball, the zone
 * resets to NONE but the old distance and turn value stay.
 */
package syreno.userballfollowing;

public class ScreenData {

	
	public enum ScreenLocation {
		LEFT,
		LEFT_CENTER,
		CENTER,
		RIGHT_CENTER,
		RIGHT,
		NONE,
		BACKWARD
	};
	ScreenLocation MaxBallLocation = ScreenLocation.NONE;
   	double mBallDistance;
	
   	//Test turn
   	double turnValue;
   	//End Test
   	
	 public void calculatePixelInformation(Ball ball){
		 if (ball.isBall==true){
			CalculateBallLocationNew(ball);
			mBallDistance=ball.GetBallDistanceFast();
		 }	
		 else
		    	MaxBallLocation = ScreenLocation.NONE;
	 }
	
	 public void Copy(ScreenData other){
		
		MaxBallLocation =other.MaxBallLocation; 
		mBallDistance=other.mBallDistance;  	
		
		turnValue =other.turnValue;
	}
	
	 public ScreenLocation GetBallLocation(){
		 return MaxBallLocation;
	 }
	 
	 private void CalculateBallLocationNew(Ball ball)
	{

		 
		// The center column as a fraction of width picks the zone: column 480 of 640 gives 0.75,
		// RIGHT; 160 gives 0.25, LEFT; 320 gives CENTER.
		turnValue=(double)ball.centerCol/SampleCvViewBase.mCameraWidth;
		
	   	if (turnValue>0.67)
	   		MaxBallLocation =ScreenLocation.RIGHT;
	   	else
	   		if (turnValue<0.33){
	   			MaxBallLocation =ScreenLocation.LEFT;
	   		}	
	   		else
	   			MaxBallLocation =ScreenLocation.CENTER;
	   		
	   }
	
}
