/*
 * Inclusive bounding box of a coloured blob rejected as a ball; AlreadyExploredArea skips samples
 * inside it.
 */
package syreno.userballfollowing;

public class NonBallColorObjects {
	public int rowMin;
	public int rowMax;
	public int colMin;
	public int colMax;
	public NonBallColorObjects(int rMin, int rMax, int cMin, int cMax) {
		this.rowMin = rMin;
		this.rowMax = rMax;
		this.colMin = cMin;
		this.colMax = cMax;
	}
}
