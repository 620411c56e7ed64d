/*
 * Pairs a row index with a column index in one mutable object.
 */
package syreno.userballfollowing;

public class RowColIndeces {
	int row;
	int col;
}
