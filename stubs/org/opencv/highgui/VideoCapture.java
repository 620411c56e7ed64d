/*
 * Stand-in for OpenCV 2.4's org.opencv.highgui.VideoCapture (stubs/): the phone's camera is a
 * device, so here the images (PNG or JPEG) in the folder that the system property camera.frames
 * names are its frames, one each, in name order. Without such a folder it does not open, as on a
 * phone without a camera.
 */
package org.opencv.highgui;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.opencv.core.Mat;

public class VideoCapture {
	private File[] mFrames;
	private int mNext;
	private BufferedImage mGrabbed;
	private int mWidth = 640;
	private int mHeight = 480;

	/**
	 * The device number is ignored in this stub; frames come only from the folder.
	 */
	public VideoCapture(int device) {
		String folder = System.getProperty("camera.frames");
		if (folder != null) {
			File[] frames = new File(folder).listFiles((dir, name) -> name.toLowerCase().matches(".*\\.(png|jpe?g)"));
			if (frames != null && frames.length > 0) {
				Arrays.sort(frames);
				mFrames = frames;
			}
		}
	}

	public boolean isOpened() {
		return mFrames != null;
	}

	/** Sets the frame width or height in pixels. */
	public boolean set(int propId, double value) {
		if (propId == Highgui.CV_CAP_PROP_FRAME_WIDTH) {
			mWidth = (int) value;
		} else if (propId == Highgui.CV_CAP_PROP_FRAME_HEIGHT) {
			mHeight = (int) value;
		} else {
			return false;
		}
		return true;
	}

	/** Moves to the next frame; false after the last one. */
	public boolean grab() {
		// The frames end after the last file, where a real camera keeps giving frames.
		mGrabbed = null;
		if (isOpened() && mNext < mFrames.length) {
			try {
				mGrabbed = ImageIO.read(mFrames[mNext++]);
			} catch (IOException e) {
				return false;
			}
		}
		return mGrabbed != null;
	}

	/** Gives the grabbed frame as RGBA bytes at the frame size. */
	public boolean retrieve(Mat image, int flag) {
		// Any flag but RGBA gives false in this stub, unlike OpenCV, which also serves grey, RGB
		// and BGR frames.
		if (mGrabbed == null || flag != Highgui.CV_CAP_ANDROID_COLOR_FRAME_RGBA) {
			return false;
		}
		BufferedImage frame = new BufferedImage(mWidth, mHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = frame.createGraphics();
		g.drawImage(mGrabbed, 0, 0, mWidth, mHeight, null);
		g.dispose();
		int[] argb = frame.getRGB(0, 0, mWidth, mHeight, null, 0, mWidth);
		byte[] rgba = new byte[argb.length * 4];
		for (int i = 0; i < argb.length; i++) {
			rgba[i * 4] = (byte) (argb[i] >> 16);
			rgba[i * 4 + 1] = (byte) (argb[i] >> 8);
			rgba[i * 4 + 2] = (byte) argb[i];
			rgba[i * 4 + 3] = (byte) (argb[i] >>> 24);
		}
		image.create(mHeight, mWidth);
		image.put(0, 0, rgba);
		return true;
	}

	public void release() {
		mFrames = null;
		mGrabbed = null;
	}
}
