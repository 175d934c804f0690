/*
 * A GTT order with named legs; Id names the order when modifying.
 */
package com.melritix.in.model;

import java.util.Map;

public class GTTModel {

	public int Side;
	public String Symbol;
	public String productType;
	public Map<String, GTTLeg> OrderInfo;
	public String Id;
}
