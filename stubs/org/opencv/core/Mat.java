/*
 * Stand-in for OpenCV 2.4's org.opencv.core.Mat (stubs/): no registry serves OpenCV for Android
 * with Arm's native files. It holds one frame's RGBA bytes, four per pixel, line after line.
 */
package org.opencv.core;

/**
 * Holds only four-byte RGBA pixels with no element type, unlike OpenCV's Mat, whose create also
 * takes a type.
 */
public class Mat {
	private byte[] mData = new byte[0];
	private int mRows;
	private int mCols;

	public Mat() {
	}

	/** Sizes the matrix to rows by cols RGBA pixels; the camera stand-in calls it. */
	public void create(int rows, int cols) {
		if (rows != mRows || cols != mCols) {
			mRows = rows;
			mCols = cols;
			mData = new byte[rows * cols * 4];
		}
	}

	public int rows() {
		return mRows;
	}

	public int cols() {
		return mCols;
	}

	/** Copies the bytes from pixel (row, col) on into data, as many as both hold; returns the count. */
	public int get(int row, int col, byte[] data) {
		int start = (row * mCols + col) * 4;
		int count = Math.min(data.length, mData.length - start);
		System.arraycopy(mData, start, data, 0, count);
		return count;
	}

	/** Copies data into the matrix from pixel (row, col) on, as many bytes as both hold; returns the count. */
	public int put(int row, int col, byte[] data) {
		int start = (row * mCols + col) * 4;
		int count = Math.min(data.length, mData.length - start);
		System.arraycopy(data, 0, mData, start, count);
		return count;
	}
}
