/*
 * Single and batch calls sit side by side for placing, modifying and cancelling. Every method but
 * OrderMargin returns raw JSON in both slots; OrderMargin alone maps its success payload into a
 * MarginModel.
 */
package com.melritix.in.order;

import com.melritix.in.model.GTTModel;
import com.melritix.in.model.MarginModel;
import com.melritix.in.model.MultiLegModel;
import com.melritix.in.model.OrderMarginModel;
import com.melritix.in.model.PlaceOrderModel;
import com.melritix.in.utilities.Tuple;

import java.util.List;

import org.json.JSONObject;

/**
 * The order calls of the broker's REST API. Each takes the client id and access token and returns
 * (success payload, error payload).
 */
public interface IOrderService {

	/**
	 * The order id is passed as a string.
	 */
	Tuple<JSONObject, JSONObject> GetOrderById(String clientID, String accessToken, String orderId);

	Tuple<JSONObject, JSONObject> GetOrderByTag(String clientID, String accessToken, String orderTag);

	/**
	 * Takes no filter, unlike GetOrderById and GetOrderByTag.
	 */
	Tuple<JSONObject, JSONObject> GetOrders(String clientID, String accessToken);

	Tuple<JSONObject, JSONObject> PlaceOrder(String clientID, String accessToken, PlaceOrderModel placeOrderModel);

	Tuple<JSONObject, JSONObject> PlaceMultipleOrder(String clientID, String accessToken,
			List<PlaceOrderModel> placeOrderList);

	/**
	 * Each MultiLegModel is one order made of several named legs.
	 */
	Tuple<JSONObject, JSONObject> PlaceMultiLegOrder(String clientID, String accessToken,
			List<MultiLegModel> placeOrderList);

	/**
	 * Takes a list even for a single GTT order.
	 */
	Tuple<JSONObject, JSONObject> PlaceGTTOrder(String clientID, String accessToken, List<GTTModel> placeOrderList);

	/**
	 * Reuses GTTModel, with each model's Id naming the GTT order to change.
	 */
	Tuple<JSONObject, JSONObject> ModifyGTTOrder(String clientID, String accessToken, List<GTTModel> placeOrderList);

	/**
	 * Takes one id, unlike the GTT place and modify calls, which take lists.
	 */
	Tuple<JSONObject, JSONObject> CancelGTTOrder(String clientID, String accessToken, String cancelOrderId);

	Tuple<JSONObject, JSONObject> GetGTTOrderBook(String clientID, String accessToken);

	/**
	 * The model's OrderId names the order to change.
	 */
	Tuple<JSONObject, JSONObject> ModifyOrder(String clientID, String accessToken, PlaceOrderModel placeOrderModel);

	Tuple<JSONObject, JSONObject> ModifyMultipleOrder(String clientID, String accessToken,
			List<PlaceOrderModel> placeOrderList);

	Tuple<JSONObject, JSONObject> CancelOrder(String clientID, String accessToken, String cancelOrderId);

	/**
	 * Takes only the ids of the orders to cancel.
	 */
	Tuple<JSONObject, JSONObject> CancelMultipleOrder(String clientID, String accessToken, List<String> orderIdList);

	/**
	 * Prices the whole list as one basket and returns a single MarginModel.
	 */
	Tuple<MarginModel, JSONObject> OrderMargin(String clientID, String accessToken,
			List<OrderMarginModel> orderMarginModelList);
}
