/*
 * Three int channel slots; GetPixelRGB and isColorRGB keep red, green and blue here.
 */
package syreno.userballfollowing;

public class PixelHSV {
	public int h;
	public int s;
	public int v;
}
