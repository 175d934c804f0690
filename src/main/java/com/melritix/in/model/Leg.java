/*
 * One leg of a MultiLegModel, which holds its legs by name.
 */
package com.melritix.in.model;

public class Leg {

	public String Symbol;
	public int Qty;
	public int Side;
	public int Type;
	public double LimitPrice;
}
