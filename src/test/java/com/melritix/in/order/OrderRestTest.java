/*
 * Each test starts OrderServer afresh with empty books and points the api.url property at it, so
 * HTTPClientRest rewrites every request's scheme and host to that server. Tests then read results
 * back through OrderRest's own query calls. Book pulls the "orderBook" array out of a success
 * payload. The helpers at the end fill models with fixed values, so only the fields a test passes
 * in vary. The server keeps its books in insertion order, so tests can index a book by placement
 * order.
 */
package com.melritix.in.order;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melritix.in.model.GTTLeg;
import com.melritix.in.model.GTTModel;
import com.melritix.in.model.Leg;
import com.melritix.in.model.MarginModel;
import com.melritix.in.model.MultiLegModel;
import com.melritix.in.model.OrderMarginModel;
import com.melritix.in.model.PlaceOrderModel;
import com.melritix.in.utilities.Tuple;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import orderserver.OrderServer;

/** Each call of OrderRest against the order server's stand-in, started on a free port. */
class OrderRestTest {

	private static final String CLIENT = "CLIENT1";
	private static final String TOKEN = "token";

	private final OrderRest orderRest = new OrderRest();
	private HttpServer server;

	@BeforeEach
	void startServer() throws IOException {
		// Port 0 takes a free port. The funds of 100000 are what the margin test subtracts pending
		// margin from.
		server = OrderServer.Start(0, 100000);
		// HTTPClientRest reads this property on each request, so it must be set after Start has
		// fixed the port.
		System.setProperty("api.url", "http://localhost:" + server.getAddress().getPort());
	}

	@AfterEach
	void stopServer() {
		server.stop(0);
		// Cleared so that no later test sends requests to this stopped port.
		System.clearProperty("api.url");
	}

	@Test
	void placeOrderUpperCasesValidityAndGetOrderByIdReadsItBack() {
		Tuple<JSONObject, JSONObject> placed = orderRest.PlaceOrder(CLIENT, TOKEN, Order("NSE:ABC-EQ", 10, 100, "t1"));
		// 1101 is the code the server gives a placed order, and Item2 stays null on success.
		assertEquals(1101, placed.Item1.getInt("code"));
		assertNull(placed.Item2);

		// The server stores the order body as sent, so "DAY" here shows that OrderRest upper-cased
		// the "day" that Order sets.
		JSONObject stored = Book(orderRest.GetOrderById(CLIENT, TOKEN, placed.Item1.getString("id"))).getJSONObject(0);
		assertEquals("DAY", stored.getString("validity"));
		assertEquals(10, stored.getInt("qty"));
	}

	@Test
	void getOrdersListsEveryOrder() {
		Place(Order("NSE:ABC-EQ", 10, 100, "t1"));
		Place(Order("NSE:XYZ-EQ", 5, 200, "t2"));
		assertEquals(2, Book(orderRest.GetOrders(CLIENT, TOKEN)).length());
	}

	@Test
	void getOrderByTagListsOnlyThatTag() {
		Place(Order("NSE:ABC-EQ", 10, 100, "t1"));
		String id = Place(Order("NSE:XYZ-EQ", 5, 200, "t2"));
		// The server drops every order whose orderTag differs, so only the second placement
		// remains.
		JSONArray book = Book(orderRest.GetOrderByTag(CLIENT, TOKEN, "t2"));
		assertEquals(1, book.length());
		assertEquals(id, book.getJSONObject(0).getString("id"));
	}

	@Test
	void placeMultipleOrderAnswersEachOrder() {
		// The second order has qty 0, which the server's order check refuses. The multi-order call
		// still answers 200 and reports each element's own status in "data", in request order.
		Tuple<JSONObject, JSONObject> placed = orderRest.PlaceMultipleOrder(CLIENT, TOKEN,
				List.of(Order("NSE:ABC-EQ", 10, 100, "t1"), Order("NSE:XYZ-EQ", 0, 200, "t1")));
		JSONArray results = placed.Item1.getJSONArray("data");
		assertEquals(200, results.getJSONObject(0).getInt("statusCode"));
		assertEquals(400, results.getJSONObject(1).getInt("statusCode"));
		// Only the accepted order was stored.
		assertEquals(1, Book(orderRest.GetOrders(CLIENT, TOKEN)).length());
	}

	@Test
	void placeMultiLegOrderStoresEachLegOfEachOrder() {
		// Two multi-leg orders with three legs in all. The server returns one id per order but
		// stores each leg as its own order carrying the request's tag, so the tag query finds 3.
		Tuple<JSONObject, JSONObject> placed = orderRest.PlaceMultiLegOrder(CLIENT, TOKEN,
				List.of(MultiLeg(Map.of("leg1", Leg("NSE:ABC-EQ", 1), "leg2", Leg("NSE:XYZ-EQ", -1))),
						MultiLeg(Map.of("leg1", Leg("NSE:DEF-EQ", 1)))));
		assertEquals(2, placed.Item1.getJSONArray("ids").length());
		assertEquals(3, Book(orderRest.GetOrderByTag(CLIENT, TOKEN, "legs")).length());
	}

	@Test
	void placeGTTOrderStoresEachOrder() {
		Tuple<JSONObject, JSONObject> placed = orderRest.PlaceGTTOrder(CLIENT, TOKEN,
				List.of(Gtt(null, 500), Gtt(null, 600)));
		assertEquals(1101, placed.Item1.getInt("code"));
		// TriggerPrices reads leg1 of each GTT order in placement order.
		assertEquals(List.of(500.0, 600.0), TriggerPrices());
	}

	@Test
	void getGTTOrderBookListsPlacedGTTOrders() {
		String id = PlaceGtt();
		JSONArray book = Book(orderRest.GetGTTOrderBook(CLIENT, TOKEN));
		assertEquals(1, book.length());
		assertEquals("NSE:ABC-EQ", book.getJSONObject(0).getString("symbol"));
		// PlaceGtt returned the first entry of the reply's "ids".
		assertEquals(id, book.getJSONObject(0).getString("id"));
	}

	@Test
	void modifyGTTOrderReplacesOrderInfoOfEachOrder() {
		String first = PlaceGtt();
		String second = PlaceGtt();
		// The server replaces the whole orderInfo of each named GTT order, so the trigger prices
		// become 450 and 550.
		Tuple<JSONObject, JSONObject> modified = orderRest.ModifyGTTOrder(CLIENT, TOKEN,
				List.of(Gtt(first, 450), Gtt(second, 550)));
		assertEquals(1102, modified.Item1.getInt("code"));
		assertEquals(List.of(450.0, 550.0), TriggerPrices());
	}

	@Test
	void cancelGTTOrderCancelsIt() {
		String id = PlaceGtt();
		assertEquals("ok", orderRest.CancelGTTOrder(CLIENT, TOKEN, id).Item1.getString("s"));
		// Cancelling only marks the entry, so the GTT book still lists it, with status cancelled.
		assertEquals("cancelled", Book(orderRest.GetGTTOrderBook(CLIENT, TOKEN)).getJSONObject(0).getString("status"));
	}

	@Test
	void modifyOrderChangesQtyAndLeavesOutDisclosedQtyOfZero() {
		PlaceOrderModel order = Order("NSE:ABC-EQ", 10, 100, "t1");
		order.DisclosedQty = 5;
		order.OrderId = Place(order);
		order.Qty = 20;
		// The server copies only the fields present in a change. disclosedQty staying 5 therefore
		// shows that OrderRest leaves out a DisclosedQty of 0 rather than sending it.
		order.DisclosedQty = 0;
		assertEquals("ok", orderRest.ModifyOrder(CLIENT, TOKEN, order).Item1.getString("s"));

		JSONObject stored = Book(orderRest.GetOrderById(CLIENT, TOKEN, order.OrderId)).getJSONObject(0);
		assertEquals(20, stored.getInt("qty"));
		assertEquals(5, stored.getInt("disclosedQty"));
	}

	@Test
	void modifyMultipleOrderChangesEachOrder() {
		PlaceOrderModel first = Order("NSE:ABC-EQ", 10, 100, "t1");
		PlaceOrderModel second = Order("NSE:XYZ-EQ", 5, 200, "t1");
		first.OrderId = Place(first);
		second.OrderId = Place(second);
		first.LimitPrice = 90;
		second.LimitPrice = 190;
		// The multi-order call answers 200 overall; each order's own result is in its "data"
		// array.
		assertEquals(200, orderRest.ModifyMultipleOrder(CLIENT, TOKEN, List.of(first, second)).Item1.getInt("code"));
		JSONArray book = Book(orderRest.GetOrders(CLIENT, TOKEN));
		// Index 0 is the first placement, since the book keeps insertion order.
		assertEquals(90, book.getJSONObject(0).getDouble("limitPrice"));
		assertEquals(190, book.getJSONObject(1).getDouble("limitPrice"));
	}

	@Test
	void cancelOrderCancelsIt() {
		String id = Place(Order("NSE:ABC-EQ", 10, 100, "t1"));
		assertEquals("ok", orderRest.CancelOrder(CLIENT, TOKEN, id).Item1.getString("s"));
		assertEquals("cancelled", Book(orderRest.GetOrderById(CLIENT, TOKEN, id)).getJSONObject(0).getString("status"));
	}

	@Test
	void cancelMultipleOrderCancelsEachOrder() {
		String first = Place(Order("NSE:ABC-EQ", 10, 100, "t1"));
		String second = Place(Order("NSE:XYZ-EQ", 5, 200, "t1"));
		Tuple<JSONObject, JSONObject> cancelled = orderRest.CancelMultipleOrder(CLIENT, TOKEN, List.of(first, second));
		assertEquals(200, cancelled.Item1.getInt("code"));
		// Both orders in the book were placed by this test, so every one must now be cancelled.
		for (Object order : Book(orderRest.GetOrders(CLIENT, TOKEN))) {
			assertEquals("cancelled", ((JSONObject) order).getString("status"));
		}
	}

	@Test
	void orderMarginCountsTheBasketAndPendingOrders() {
		Place(Order("NSE:ABC-EQ", 10, 100, "t1"));
		OrderMarginModel limit = MarginEntry(2, 50, 0);
		OrderMarginModel stop = MarginEntry(3, 0, 20);
		Tuple<MarginModel, JSONObject> margin = orderRest.OrderMargin(CLIENT, TOKEN, List.of(limit, stop));
		// The placed order is pending: 10 x 100 = 1000. The basket adds 2 x 50 = 100 for the limit
		// entry and 3 x 20 = 60 for the stop entry, whose limit price is 0. New margin is
		// therefore 160, and total is 160 + 1000 = 1160.
		assertEquals(160, margin.Item1.NewOrderMargin);
		assertEquals(1160, margin.Item1.TotalMargin);
		// Available margin counts only pending orders, not the basket: 100000 - 1000 = 99000.
		assertEquals(99000, margin.Item1.AvailableMargin);
	}

	@Test
	void refusedOrderFillsOnlyTheErrorSlot() {
		PlaceOrderModel order = Order("NSE:ABC-EQ", 10, 100, "t1");
		// Side 0 fails the server's side check, which answers 400 with a message naming side.
		order.Side = 0;
		Tuple<JSONObject, JSONObject> refused = orderRest.PlaceOrder(CLIENT, TOKEN, order);
		assertNull(refused.Item1);
		// This error slot holds HTTPClientRest's reply object, with its status and error_message
		// keys.
		assertEquals(400, refused.Item2.getInt("status"));
		assertTrue(refused.Item2.getString("error_message").contains("side"));
	}

	@Test
	void unknownIdIsRefused() {
		// The server refuses an id it does not hold with 400, both in the book query and in the
		// cancel.
		assertEquals(400, orderRest.GetOrderById(CLIENT, TOKEN, "999").Item2.getInt("status"));
		assertEquals(400, orderRest.CancelOrder(CLIENT, TOKEN, "999").Item2.getInt("status"));
		assertNull(orderRest.CancelGTTOrder(CLIENT, TOKEN, "999").Item1);
	}

	@Test
	void emptyTokenIsRefused() {
		// An empty token leaves the Authorization value ending in a colon. The server refuses its
		// empty second part with 401.
		Tuple<JSONObject, JSONObject> refused = orderRest.GetOrders(CLIENT, "");
		assertNull(refused.Item1);
		assertEquals(401, refused.Item2.getInt("status"));
	}

	@Test
	void noServerAnsweringGivesNoPayload() {
		// With nothing listening, the send fails with an IOException, so SendRequest returns null
		// and neither slot is filled.
		server.stop(0);
		Tuple<JSONObject, JSONObject> placed = orderRest.PlaceOrder(CLIENT, TOKEN, Order("NSE:ABC-EQ", 10, 100, "t1"));
		assertNull(placed.Item1);
		assertNull(placed.Item2);
		// PlaceMultiLegOrder's catch returns its still empty responseData instead.
		assertTrue(orderRest.PlaceMultiLegOrder(CLIENT, TOKEN, List.of(MultiLeg(Map.of("leg1", Leg("NSE:ABC-EQ", 1)))))
				.Item2.isEmpty());
	}

	@Test
	void multiLegAndMarginErrorSlotsHoldStatusAndMessage() {
		Tuple<JSONObject, JSONObject> multiLeg = orderRest.PlaceMultiLegOrder(CLIENT, TOKEN,
				List.of(MultiLeg(Map.of("leg1", Leg("", 1)))));
		// Unlike PlaceOrder, the multi-leg and margin calls put the status under "code" and the
		// server's message under "response_body".
		assertNull(multiLeg.Item1);
		assertEquals(400, multiLeg.Item2.getInt("code"));
		assertEquals("symbol is empty", multiLeg.Item2.getString("response_body"));

		// Qty 0 passes the symbol and side checks but fails the qty check, so that message comes
		// back.
		Tuple<MarginModel, JSONObject> margin = orderRest.OrderMargin(CLIENT, TOKEN, List.of(MarginEntry(0, 50, 0)));
		assertNull(margin.Item1);
		assertEquals(400, margin.Item2.getInt("code"));
		assertEquals("qty must be above 0", margin.Item2.getString("response_body"));
	}

	private String Place(PlaceOrderModel order) {
		// Assumes success: a refused order leaves Item1 null, and this line then throws.
		return orderRest.PlaceOrder(CLIENT, TOKEN, order).Item1.getString("id");
	}

	private String PlaceGtt() {
		// Places one GTT order and returns its id.
		return orderRest.PlaceGTTOrder(CLIENT, TOKEN, List.of(Gtt(null, 500))).Item1.getJSONArray("ids").getString(0);
	}

	private List<Double> TriggerPrices() {
		List<Double> prices = new ArrayList<>();
		for (Object gtt : Book(orderRest.GetGTTOrderBook(CLIENT, TOKEN))) {
			prices.add(((JSONObject) gtt).getJSONObject("orderInfo").getJSONObject("leg1").getDouble("triggerPrice"));
		}
		return prices;
	}

	private static JSONArray Book(Tuple<JSONObject, JSONObject> reply) {
		// Throws if Item1 is null, so any test using Book fails on a refused call.
		return reply.Item1.getJSONArray("orderBook");
	}

	/**
	 * Type 1 and side 1 pass the server's checks; only the symbol, qty, limit price and tag vary.
	 */
	private static PlaceOrderModel Order(String symbol, int qty, double limitPrice, String tag) {
		PlaceOrderModel order = new PlaceOrderModel();
		order.Symbol = symbol;
		order.Qty = qty;
		order.OrderType = 1;
		order.Side = 1;
		order.ProductType = "INTRADAY";
		order.LimitPrice = limitPrice;
		order.OrderValidity = "day";
		order.OrderTag = tag;
		return order;
	}

	/**
	 * Qty 1 and type 1 pass the server's order check. Side is passed in, so a leg can be 1 or -1.
	 */
	private static Leg Leg(String symbol, int side) {
		Leg leg = new Leg();
		leg.Symbol = symbol;
		leg.Qty = 1;
		leg.Side = side;
		leg.Type = 1;
		leg.LimitPrice = 100;
		return leg;
	}

	private static MultiLegModel MultiLeg(Map<String, Leg> legs) {
		MultiLegModel multiLeg = new MultiLegModel();
		// Every multi-leg order gets the tag "legs", which the multi-leg test queries by.
		multiLeg.OrderTag = "legs";
		multiLeg.ProductType = "MARGIN";
		multiLeg.OrderType = "2L";
		multiLeg.Validity = "IOC";
		multiLeg.Legs = legs;
		return multiLeg;
	}

	/**
	 * Price equals the trigger price, and qty 2 keeps the single leg above the server's qty floor.
	 * Id is null for placing and a placed id for modifying.
	 */
	private static GTTModel Gtt(String id, double triggerPrice) {
		GTTLeg leg = new GTTLeg();
		leg.Price = triggerPrice;
		leg.TriggerPrice = triggerPrice;
		leg.Qty = 2;
		GTTModel gtt = new GTTModel();
		gtt.Side = 1;
		gtt.Symbol = "NSE:ABC-EQ";
		gtt.productType = "CNC";
		gtt.OrderInfo = Map.of("leg1", leg);
		gtt.Id = id;
		return gtt;
	}

	private static OrderMarginModel MarginEntry(int qty, double limitPrice, double stopPrice) {
		OrderMarginModel entry = new OrderMarginModel();
		entry.Symbol = "NSE:ABC-EQ";
		entry.Qty = qty;
		// With no limit price the entry becomes type 3, and the server's MarginOf then prices it
		// by its stop price.
		entry.OrderType = limitPrice != 0 ? 1 : 3;
		entry.Side = 1;
		entry.ProductType = "INTRADAY";
		entry.LimitPrice = limitPrice;
		entry.StopPrice = stopPrice;
		return entry;
	}
}
