/*
 * One leg of a GTT order, held by name in GTTModel.OrderInfo.
 */
package com.melritix.in.model;

public class GTTLeg {

	public double Price;
	public double TriggerPrice;
	public int Qty;
}
