/*
 * Base surface view that opens the camera through OpenCV when its surface is created. It then runs
 * a worker thread that grabs each frame, passes it to the subclass's processFrame, and draws
 * mBmpCanvas centered on the surface with an FPS overlay. The surface callbacks and the worker
 * thread share mCamera under a lock on this. The loop stops once surfaceDestroyed nulls the camera
 * or a grab fails.
 */
package syreno.userballfollowing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.opencv.highgui.Highgui;
import org.opencv.highgui.VideoCapture;

public abstract class SampleCvViewBase extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	public static int mCameraWidth = 640;
	public static int CameraHeight = 480;
	private SurfaceHolder mHolder;
	private VideoCapture mCamera;
	private FpsMeter mFps;
	protected Bitmap mBmpCanvas = Bitmap.createBitmap(mCameraWidth, CameraHeight, Bitmap.Config.ARGB_8888);
	/**
	 * Общий класс для данного Activity
	 * @param context  - контекст приложения (Activity)
	 */
	public SampleCvViewBase(Context context) {
		super(context);
		mHolder = getHolder();
		mHolder.addCallback(this);
		mFps = new FpsMeter();
	}

	public void surfaceChanged(SurfaceHolder _holder, int format, int width, int height) {
		
		// Holding the lock keeps the size change from running during a grab; it is applied only to
		// an opened camera.
		synchronized (this) {
			if (mCamera != null && mCamera.isOpened()) {
				mCamera.set(Highgui.CV_CAP_PROP_FRAME_WIDTH, mCameraWidth);
				mCamera.set(Highgui.CV_CAP_PROP_FRAME_HEIGHT, CameraHeight);
			}
		}
	
	}

	public void surfaceCreated(SurfaceHolder holder) {
		mCamera = new VideoCapture(Highgui.CV_CAP_ANDROID);
		// A camera that fails to open is released and nulled, so no thread starts and later
		// callbacks see null.
		if (mCamera.isOpened()) {
			(new Thread(this)).start();
		} else {
			mCamera.release();
			mCamera = null;
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			synchronized (this) {
				mCamera.release();
				mCamera = null;
			}
		}
	}

	protected abstract void processFrame(VideoCapture capture);

	public void run() {
		mFps.init();
		for (;;) {
			synchronized (this) {
				if (mCamera == null){
					break;
				}
				if (!mCamera.grab()) {
				    break;
				}
				processFrame(mCamera);
				mFps.measure();
			}
			
			// Drawing is outside the lock, so surfaceDestroyed waits only while a frame is grabbed
			// and processed.
			if (mBmpCanvas != null) {
				Canvas canvas = mHolder.lockCanvas();
				if (canvas != null){
					// Offsets center the bitmap: an 800x600 canvas with a 640x480 bitmap gives
					// (80, 60); a smaller canvas gives negative offsets and crops evenly.
					canvas.drawBitmap(mBmpCanvas, (canvas.getWidth() - mBmpCanvas.getWidth()) / 2, (canvas.getHeight() - mBmpCanvas.getHeight()) / 2, null);
			    	mFps.draw(canvas, 100, 0);										//Выведем данные скорости на канву
					mHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}
	
	public static enum Color{
		RED,
		GREEN,
		BLUE,
		
	}
	
}
