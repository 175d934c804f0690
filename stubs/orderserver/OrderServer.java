/*
 * Stand-in for the broker's order REST server, which can't be reached from here. It keeps orders
 * and GTT orders in memory and answers the calls OrderRest makes, in the shape OrderRest reads:
 * every reply body has "s", "code" and "message". Start: OrderServer <port> [funds].
 */
package orderserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderServer {

	private static final String PENDING = "pending";
	private static final String CANCELLED = "cancelled";

	/** A request the server refuses, with the HTTP status to answer it with. */
	private static class Refused extends RuntimeException {
		final int Status;

		Refused(int status, String message) {
			super(message);
			Status = status;
		}
	}

	// HttpServer's default executor runs every exchange on its one dispatcher thread, so these
	// need no locking.
	private final Map<String, JSONObject> Orders = new LinkedHashMap<>();
	private final Map<String, JSONObject> GttOrders = new LinkedHashMap<>();
	private final double Funds;
	private long LastId;

	private OrderServer(double funds) {
		Funds = funds;
	}

	public static void main(String[] args) throws IOException {
		double funds = args.length > 1 ? Double.parseDouble(args[1]) : 1000000;
		HttpServer server = Start(Integer.parseInt(args[0]), funds);
		System.out.println("Order server stand-in on http://localhost:" + server.getAddress().getPort());
	}

	/** Starts a server with empty books on the port (0 takes a free one). */
	public static HttpServer Start(int port, double funds) throws IOException {
		OrderServer orderServer = new OrderServer(funds);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/api/v3/", orderServer::Handle);
		server.start();
		return server;
	}

	private void Handle(HttpExchange exchange) throws IOException {
		String[] auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).split(":", -1);
		String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JSONObject answer = Answer(() -> {
			if (auth.length != 2 || auth[0].isEmpty() || auth[1].isEmpty()) {
				throw new Refused(401, "Authorization must be clientId:token");
			}
			return Route(exchange.getRequestMethod(), exchange.getRequestURI(), text);
		});
		byte[] out = answer.getJSONObject("body").toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(answer.getInt("statusCode"), out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	/** Runs a call and returns {"statusCode", "body"}, turning a refusal into an error body. */
	private static JSONObject Answer(Supplier<JSONObject> call) {
		int status = 200;
		JSONObject body;
		try {
			body = call.get();
		} catch (Refused e) {
			status = e.Status;
			body = Error(status, e.getMessage());
		} catch (JSONException e) {
			status = 400;
			body = Error(status, "Bad request: " + e.getMessage());
		}
		return new JSONObject().put("statusCode", status).put("body", body);
	}

	private JSONObject Route(String method, URI uri, String text) {
		switch (method + " " + uri.getPath()) {
		case "GET /api/v3/orders":
			return OrderBook(uri.getRawQuery());
		case "POST /api/v3/orders/sync":
			return PlaceOrder(new JSONObject(text));
		case "PATCH /api/v3/orders/sync":
			return ModifyOrder(new JSONObject(text));
		case "DELETE /api/v3/orders/sync":
			return Cancel(Orders, new JSONObject(text));
		case "POST /api/v3/multi-order/sync":
			return EachOrder(new JSONArray(text), this::PlaceOrder);
		case "PATCH /api/v3/multi-order/sync":
			return EachOrder(new JSONArray(text), this::ModifyOrder);
		case "DELETE /api/v3/multi-order/sync":
			return EachOrder(new JSONArray(text), request -> Cancel(Orders, request));
		case "POST /api/v3/multileg/orders/sync":
			return Ok(200, "Multi-leg orders placed").put("data", new JSONObject().put("ids",
					CheckAllThenStore(new JSONArray(text), OrderServer::CheckMultiLegOrder, this::StoreMultiLegOrder)));
		case "GET /api/v3/gtt/orders":
			return Ok(200, "GTT orders").put("orderBook", new JSONArray(GttOrders.values()));
		case "POST /api/v3/gtt/orders/sync":
			return Ok(1101, "GTT orders placed").put("ids",
					CheckAllThenStore(new JSONArray(text), OrderServer::CheckGttOrder, gtt -> Store(GttOrders, gtt)));
		case "PATCH /api/v3/gtt/orders/sync":
			return Ok(1102, "GTT orders modified").put("ids",
					CheckAllThenStore(new JSONArray(text), this::CheckGttChange, this::ModifyGttOrder));
		case "DELETE /api/v3/gtt/orders/sync":
			return Cancel(GttOrders, new JSONObject(text));
		case "POST /api/v3/multiorder/margin":
			return Margin(new JSONObject(text).getJSONArray("data"));
		default:
			throw new Refused(404, "No such call: " + method + " " + uri.getPath());
		}
	}

	private JSONObject OrderBook(String query) {
		List<JSONObject> found = new ArrayList<>(Orders.values());
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] keyValue = pair.split("=", 2);
			String value = URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", StandardCharsets.UTF_8);
			if (keyValue[0].equals("id")) {
				Check(Orders.containsKey(value), "Unknown order id " + value);
				found = List.of(Orders.get(value));
			} else if (keyValue[0].equals("order_tag")) {
				found.removeIf(order -> !value.equals(order.optString("orderTag")));
			}
		}
		return Ok(200, found.size() + " orders").put("orderBook", new JSONArray(found));
	}

	private JSONObject PlaceOrder(JSONObject order) {
		CheckOrder(order);
		return Ok(1101, "Order placed").put("id", Store(Orders, order));
	}

	private JSONObject ModifyOrder(JSONObject change) {
		JSONObject order = Pending(Orders, change);
		JSONObject changed = new JSONObject(order.toMap());
		for (String key : new String[] { "qty", "type", "limitPrice", "stopPrice", "disclosedQty" }) {
			if (change.has(key)) {
				changed.put(key, change.get(key));
			}
		}
		CheckOrder(changed);
		Orders.put(order.getString("id"), changed);
		return Ok(1102, "Order modified").put("id", order.getString("id"));
	}

	private static JSONObject Cancel(Map<String, JSONObject> book, JSONObject request) {
		Pending(book, request).put("status", CANCELLED);
		return Ok(1103, "Cancelled").put("id", request.getString("id"));
	}

	/** Handles each element of a multi-order array as its single call would. */
	private static JSONObject EachOrder(JSONArray requests, Function<JSONObject, JSONObject> call) {
		JSONArray results = new JSONArray();
		for (int i = 0; i < requests.length(); i++) {
			JSONObject request = requests.getJSONObject(i);
			results.put(Answer(() -> call.apply(request)));
		}
		return Ok(200, requests.length() + " orders handled").put("data", results);
	}

	/**
	 * Checks every element of the array before storing any, so that a refused element leaves the
	 * books as they were. Returns the ids that storing each element gave, in order.
	 */
	private static JSONArray CheckAllThenStore(JSONArray requests, Consumer<JSONObject> check,
			Function<JSONObject, String> store) {
		for (int i = 0; i < requests.length(); i++) {
			check.accept(requests.getJSONObject(i));
		}
		JSONArray ids = new JSONArray();
		for (int i = 0; i < requests.length(); i++) {
			ids.put(store.apply(requests.getJSONObject(i)));
		}
		return ids;
	}

	private static void CheckMultiLegOrder(JSONObject request) {
		JSONObject legs = request.getJSONObject("legs");
		Check(!legs.isEmpty(), "legs is empty");
		for (String name : legs.keySet()) {
			CheckOrder(legs.getJSONObject(name));
		}
	}

	private String StoreMultiLegOrder(JSONObject request) {
		JSONObject legs = request.getJSONObject("legs");
		String id = String.valueOf(++LastId);
		for (String name : legs.keySet()) {
			JSONObject leg = legs.getJSONObject(name).put("orderTag", request.opt("orderTag"))
					.put("productType", request.opt("productType"));
			Orders.put(id + "-" + name, leg.put("id", id + "-" + name).put("status", PENDING));
		}
		return id;
	}

	private static void CheckGttOrder(JSONObject gtt) {
		CheckSymbolAndSide(gtt);
		CheckGttLegs(gtt.getJSONObject("orderInfo"));
	}

	private void CheckGttChange(JSONObject change) {
		Pending(GttOrders, change);
		CheckGttLegs(change.getJSONObject("orderInfo"));
	}

	private String ModifyGttOrder(JSONObject change) {
		Pending(GttOrders, change).put("orderInfo", change.getJSONObject("orderInfo"));
		return change.getString("id");
	}

	private JSONObject Margin(JSONArray basket) {
		double newOrderMargin = 0;
		for (int i = 0; i < basket.length(); i++) {
			CheckOrder(basket.getJSONObject(i));
			newOrderMargin += MarginOf(basket.getJSONObject(i));
		}
		double pendingMargin = 0;
		for (JSONObject order : Orders.values()) {
			pendingMargin += PENDING.equals(order.getString("status")) ? MarginOf(order) : 0;
		}
		return Ok(200, "Margin").put("data", new JSONObject().put("margin_avail", Funds - pendingMargin)
				.put("margin_total", newOrderMargin + pendingMargin).put("margin_new_order", newOrderMargin));
	}

	/** qty times the limit price, or the stop price where the limit price is 0. */
	private static double MarginOf(JSONObject order) {
		double price = order.optDouble("limitPrice", 0);
		return order.getInt("qty") * (price != 0 ? price : order.optDouble("stopPrice", 0));
	}

	private String Store(Map<String, JSONObject> book, JSONObject order) {
		String id = String.valueOf(++LastId);
		book.put(id, order.put("id", id).put("status", PENDING));
		return id;
	}

	/** The pending entry of the book that the request's "id" names. */
	private static JSONObject Pending(Map<String, JSONObject> book, JSONObject request) {
		JSONObject entry = book.get(request.getString("id"));
		Check(entry != null, "Unknown order id " + request.getString("id"));
		Check(PENDING.equals(entry.getString("status")), "Order " + request.getString("id") + " is cancelled");
		return entry;
	}

	private static void CheckOrder(JSONObject order) {
		CheckSymbolAndSide(order);
		Check(order.getInt("qty") > 0, "qty must be above 0");
		Check(order.getInt("type") >= 1 && order.getInt("type") <= 4, "type must be 1 to 4");
	}

	private static void CheckSymbolAndSide(JSONObject order) {
		Check(!order.optString("symbol").isEmpty(), "symbol is empty");
		Check(order.getInt("side") == 1 || order.getInt("side") == -1, "side must be 1 or -1");
	}

	private static void CheckGttLegs(JSONObject orderInfo) {
		Check(orderInfo.length() == 1 || orderInfo.length() == 2, "orderInfo must hold one or two legs");
		for (String name : orderInfo.keySet()) {
			Check(orderInfo.getJSONObject(name).getInt("qty") > 0, "qty must be above 0");
		}
	}

	private static void Check(boolean rule, String message) {
		if (!rule) {
			throw new Refused(400, message);
		}
	}

	private static JSONObject Ok(int code, String message) {
		return new JSONObject().put("s", "ok").put("code", code).put("message", message);
	}

	private static JSONObject Error(int code, String message) {
		return new JSONObject().put("s", "error").put("code", code).put("message", message);
	}
}
