/*
 * The two placements must both succeed before anything else runs, since the modify and cancel
 * steps read the order ids from their success payloads. The margin query then prices a separate
 * one-entry basket.
 */
import com.melritix.in.model.MarginModel;
import com.melritix.in.model.OrderMarginModel;
import com.melritix.in.model.PlaceOrderModel;
import com.melritix.in.order.OrderRest;
import com.melritix.in.utilities.Tuple;

import java.util.List;

import org.json.JSONObject;

/** What a caller writes: places two orders, reads the book, modifies one, cancels the other. */
public class OrderExample {

	public static void main(String[] args) {
		String clientId = "CLIENT1";
		String accessToken = "access-token";
		OrderRest orderRest = new OrderRest();

		Tuple<JSONObject, JSONObject> first = orderRest.PlaceOrder(clientId, accessToken, Order("NSE:ABC-EQ", 10, 100));
		Tuple<JSONObject, JSONObject> second = orderRest.PlaceOrder(clientId, accessToken, Order("NSE:XYZ-EQ", 5, 250));
		Print("PlaceOrder", first);
		Print("PlaceOrder", second);
		// Item1 is null when the server refused the order or no reply came; getString below would
		// then throw.
		if (first.Item1 == null || second.Item1 == null) {
			return;
		}
		Print("GetOrders", orderRest.GetOrders(clientId, accessToken));

		// ModifyOrder takes a whole PlaceOrderModel. OrderId names the order to change, here the
		// first placement, now with qty 20 and limit 98.
		PlaceOrderModel change = Order("NSE:ABC-EQ", 20, 98);
		change.OrderId = first.Item1.getString("id");
		Print("ModifyOrder", orderRest.ModifyOrder(clientId, accessToken, change));
		Print("CancelOrder", orderRest.CancelOrder(clientId, accessToken, second.Item1.getString("id")));

		OrderMarginModel basket = new OrderMarginModel();
		basket.Symbol = "NSE:ABC-EQ";
		basket.Qty = 3;
		basket.OrderType = 1;
		basket.Side = 1;
		basket.ProductType = "INTRADAY";
		basket.LimitPrice = 100;
		// OrderMargin takes a list, so the single entry is wrapped; its success slot is a
		// MarginModel, not JSON.
		Tuple<MarginModel, JSONObject> margin = orderRest.OrderMargin(clientId, accessToken, List.of(basket));
		System.out.println("OrderMargin: " + (margin.Item1 == null ? "null"
				: "available " + margin.Item1.AvailableMargin + ", total " + margin.Item1.TotalMargin
						+ ", new order " + margin.Item1.NewOrderMargin) + " | " + margin.Item2);
	}

	/**
	 * Builds a day-validity INTRADAY order with OrderType 1 and Side 1; only the symbol, qty and
	 * limit price vary.
	 */
	private static PlaceOrderModel Order(String symbol, int qty, double limitPrice) {
		PlaceOrderModel order = new PlaceOrderModel();
		order.Symbol = symbol;
		order.Qty = qty;
		order.OrderType = 1;
		order.Side = 1;
		order.ProductType = "INTRADAY";
		order.LimitPrice = limitPrice;
		order.OrderValidity = "day";
		return order;
	}

	/**
	 * Prints both slots, so a refused call shows its error payload after the bar.
	 */
	private static void Print(String call, Tuple<JSONObject, JSONObject> reply) {
		System.out.println(call + ": " + reply.Item1 + " | " + reply.Item2);
	}
}
