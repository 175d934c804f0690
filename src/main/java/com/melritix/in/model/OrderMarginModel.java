/*
 * One entry of the basket that OrderMargin prices, with the order fields of PlaceOrderModel.
 */
package com.melritix.in.model;

public class OrderMarginModel {

	public String Symbol;
	public int Qty;
	public int OrderType;
	public int Side;
	public String ProductType;
	public double LimitPrice;
	public double StopLoss;
	public double StopPrice;
	public double TakeProfit;
}
