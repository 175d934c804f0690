/*
 * The three margin figures OrderMargin returns in its success slot.
 */
package com.melritix.in.model;

public class MarginModel {

	public double AvailableMargin;
	public double TotalMargin;
	public double NewOrderMargin;
}
