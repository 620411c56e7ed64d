/*
 * Stand-in for OpenCV 2.4's org.opencv.highgui.Highgui (stubs/): the constants the camera code
 * uses, with OpenCV's values.
 */
package org.opencv.highgui;

/**
 * Only these constants exist here; OpenCV's class also reads and writes image files.
 */
public class Highgui {
	public static final int CV_CAP_ANDROID = 1000;
	public static final int CV_CAP_PROP_FRAME_WIDTH = 3;
	public static final int CV_CAP_PROP_FRAME_HEIGHT = 4;
	public static final int CV_CAP_ANDROID_COLOR_FRAME_RGBA = 4;
}
