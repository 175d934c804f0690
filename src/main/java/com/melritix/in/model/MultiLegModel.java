/*
 * A multi-leg order whose named legs share its tag, product and validity.
 */
package com.melritix.in.model;

import java.util.Map;

public class MultiLegModel {

	public String OrderTag;
	public String ProductType;
	public boolean OfflineOrder;
	public String OrderType;
	public String Validity;
	public Map<String, Leg> Legs;
}
