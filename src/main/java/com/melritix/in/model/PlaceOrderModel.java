/*
 * One order for PlaceOrder. ModifyOrder takes the same model, with OrderId naming the order to
 * change, as the example and tests set it.
 */
package com.melritix.in.model;

public class PlaceOrderModel {

	public String Symbol;
	public int Qty;
	public int OrderType;
	public int Side;
	public String ProductType;
	public double LimitPrice;
	public double StopPrice;
	public String OrderValidity;
	public int DisclosedQty;
	public boolean OffLineOrder;
	public double StopLoss;
	public double TakeProfit;
	public String OrderTag;
	public String OrderId;
}
