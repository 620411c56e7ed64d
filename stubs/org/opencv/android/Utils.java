/*
 * Stand-in for OpenCV 2.4's org.opencv.android.Utils (stubs/): no registry serves OpenCV for
 * Android with Arm's native files.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.Mat;

/**
 * No size check here, unlike OpenCV, which throws unless the bitmap matches the matrix in size.
 */
public class Utils {
	/** Copies the matrix's RGBA pixels into the bitmap, which must be at least as large. */
	public static void matToBitmap(Mat mat, Bitmap bmp) {
		int width = mat.cols();
		int height = mat.rows();
		byte[] rgba = new byte[width * height * 4];
		mat.get(0, 0, rgba);
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			int b = i * 4;
			pixels[i] = (rgba[b + 3] & 0xff) << 24 | (rgba[b] & 0xff) << 16
					| (rgba[b + 1] & 0xff) << 8 | (rgba[b + 2] & 0xff);
		}
		bmp.setPixels(pixels, 0, width, 0, 0, width, height);
	}
}
