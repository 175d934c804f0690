/*
 * Implements IOrderService by mapping each call onto one HTTP request against a v3 order REST API.
 * Model objects are copied field by field into org.json bodies and sent through
 * HTTPClientRest.SendRequest, and the reply is sorted into a Tuple whose first slot carries the
 * success payload and whose second carries the failure payload. Every method first writes clientID
 * and accessToken, joined by a colon, into the static HTTPClientRest.APPIDANDTOKEN field, so that
 * shared field is set before each SendRequest and keeps the last caller's value afterwards. Each
 * reply is read as an envelope with error_message, status and data keys. A status other than 200,
 * a negative body flag or code, or any exception while reading sends the result to the failure
 * slot.
 */
package com.melritix.in.order;

import com.melritix.in.model.GTTLeg;
import com.melritix.in.model.GTTModel;
import com.melritix.in.model.Leg;
import com.melritix.in.model.MarginModel;
import com.melritix.in.model.MultiLegModel;
import com.melritix.in.model.OrderMarginModel;
import com.melritix.in.model.PlaceOrderModel;
import com.melritix.in.network.HTTPClientRest;
import com.melritix.in.utilities.Tuple;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callers tell success from failure by which Tuple slot is non-null. When SendRequest returns
 * null, both slots come back null, because the first getString on the null reply throws
 * NullPointerException inside the try.
 */
public class OrderRest implements IOrderService {

	@Override
	public Tuple<JSONObject, JSONObject> GetOrderById(String clientID, String accessToken, String orderId) {

		Tuple<JSONObject, JSONObject> ResponseTuple = null;
		String strResponseMessageFromRequest = "";

		// The stored value is clientID, a colon, then accessToken; for example, clientID ABC and
		// token tok give ABC:tok.
		HTTPClientRest.APPIDANDTOKEN = clientID + ":" + accessToken;
		String URL = "https://api-t1.fyers.in/api/v3/orders?id=" + orderId;

		// GET calls use the three-argument SendRequest with an empty body, while the write calls
		// below pass a fourth argument of true.
		JSONObject responseJobj = HTTPClientRest.SendRequest(URL, "", "GET");
		try {
			// getString throws when error_message is absent or not a string, so a reply without
			// that key goes to the catch and is returned as a failure even if its status is 200.
			strResponseMessageFromRequest = responseJobj.getString("error_message");
			int statusCode = responseJobj.getInt("status");
			// Two gates decide success: the status must be 200, and the body flag s must equal ok
			// ignoring case. Failing either keeps the whole envelope as the error payload.
			if (statusCode == 200) {
				JSONObject jData = responseJobj.getJSONObject("data");
				// data must also carry a message string; without it getString throws and the call
				// falls into the catch as a failure.
				strResponseMessageFromRequest = jData.getString("message");
				if (jData.getString("s").equalsIgnoreCase("ok")) {
					ResponseTuple = new Tuple<JSONObject, JSONObject>(jData, null);

				} else {
					ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseJobj);
				}
			} else {
				ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseJobj);
			}
		} catch (Exception e) {
			// Any JSONException or NullPointerException from the reads above ends here, and the
			// raw envelope, possibly null, becomes the failure payload.
			ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseJobj);
		}

		return ResponseTuple;

	}

	@Override
	public Tuple<JSONObject, JSONObject> GetOrderByTag(String clientID, String accessToken, String orderTag) {

		Tuple<JSONObject, JSONObject> ResponseTuple = null;
		String strResponseMessageFromRequest = "";

		HTTPClientRest.APPIDANDTOKEN = clientID + ":" + accessToken;
		String URL = "https://api-t1.fyers.in/api/v3/orders?order_tag=" + orderTag;

		JSONObject responseJobj = HTTPClientRest.SendRequest(URL, "", "GET");
		try {
			strResponseMessageFromRequest = responseJobj.getString("error_message");
			int statusCode = responseJobj.getInt("status");
			if (statusCode == 200) {
				JSONObject jData = responseJobj.getJSONObject("data");
				strResponseMessageFromRequest = jData.getString("message");
				if (jData.getString("s").equalsIgnoreCase("ok")) {
					ResponseTuple = new Tuple<JSONObject, JSONObject>(jData, null);
				} else {
					ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseJobj);
				}
			} else {
				ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseJobj);
			}
		} catch (Exception e) {
			ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseJobj);
		}

		return ResponseTuple;

	}

	@Override
	public Tuple<JSONObject, JSONObject> GetOrders(String clientID, String accessToken) {

		Tuple<JSONObject, JSONObject> ResponseTuple = null;
		String strResponseMessageFromRequest = "";

		HTTPClientRest.APPIDANDTOKEN = clientID + ":" + accessToken;
		String URL = "https://api-t1.fyers.in/api/v3/orders";
		JSONObject responseJobj = HTTPClientRest.SendRequest(URL, "", "GET");

		try {
			strResponseMessageFromRequest = responseJobj.getString("error_message");
			int statusCode = responseJobj.getInt("status");
			if (statusCode == 200) {
				JSONObject jData = responseJobj.getJSONObject("data");
				strResponseMessageFromRequest = jData.getString("message");
				if (jData.getString("s").equalsIgnoreCase("ok")) {
					ResponseTuple = new Tuple<JSONObject, JSONObject>(jData, null);
				} else {
					ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseJobj);
				}
			} else {
				ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseJobj);
			}
		} catch (Exception e) {
			ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseJobj);
		}

		return ResponseTuple;
	}

	@Override
	public Tuple<JSONObject, JSONObject> PlaceOrder(String clientID, String accessToken,
			PlaceOrderModel placeOrderModel) {

        Tuple<JSONObject, JSONObject> ResponseTuple = null;
        JSONObject responseData = new JSONObject();
        HTTPClientRest.APPIDANDTOKEN = clientID + ":" + accessToken;
        String strResponseMessageFromRequest = "";
        JSONObject placeOrderJsonObj = new JSONObject();
        // org.json's put removes the key when given null, so model fields left null are omitted
        // from the body rather than sent as null.
        placeOrderJsonObj.put("symbol", placeOrderModel.Symbol);
        placeOrderJsonObj.put("qty", placeOrderModel.Qty);
        placeOrderJsonObj.put("type", placeOrderModel.OrderType);
        placeOrderJsonObj.put("side", placeOrderModel.Side);
        placeOrderJsonObj.put("productType", placeOrderModel.ProductType);
        placeOrderJsonObj.put("limitPrice", placeOrderModel.LimitPrice);
        placeOrderJsonObj.put("stopPrice", placeOrderModel.StopPrice);
        // Validity is upper-cased only when present, so day becomes DAY, while a null validity
        // leaves the key out.
        placeOrderJsonObj.put("validity", placeOrderModel.OrderValidity!=null?placeOrderModel.OrderValidity.toUpperCase():placeOrderModel.OrderValidity);
        placeOrderJsonObj.put("disclosedQty", placeOrderModel.DisclosedQty);
        placeOrderJsonObj.put("offlineOrder", placeOrderModel.OffLineOrder);
        placeOrderJsonObj.put("stopLoss", placeOrderModel.StopLoss);
        placeOrderJsonObj.put("takeProfit", placeOrderModel.TakeProfit);
        placeOrderJsonObj.put("orderTag", placeOrderModel.OrderTag);
        
        String URL = "https://api-t1.fyers.in/api/v3/orders/sync";
        JSONObject responseJobj = HTTPClientRest.SendRequest(URL, placeOrderJsonObj.toString(), "POST",true);
        try {
            strResponseMessageFromRequest = responseJobj.getString("error_message");
            int statusCode = responseJobj.getInt("status");
            // data is read before the status test, so a non-200 reply without a data object
            // reaches the catch instead of the else branch. Both paths return the envelope as the
            // failure payload.
            JSONObject jData = responseJobj.getJSONObject("data");
            if (statusCode == 200) {
            	strResponseMessageFromRequest = jData.getString("message");
            	responseData.put("code", jData.getInt("code"));
    			responseData.put("response_body", responseJobj.getJSONObject("data"));
    			
            	// Only s decides success here; the code read above is not compared against
            	// anything.
            	if(jData.getString("s").equalsIgnoreCase("ok")) {
            		ResponseTuple = new Tuple<JSONObject, JSONObject>(jData, null);
            	} else {
            		ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseJobj);
            	}
            }else {
				ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseJobj);
			}
        } catch (Exception e) {
			ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseJobj);
		}
        return ResponseTuple;
	}

	@Override
	public Tuple<JSONObject, JSONObject> PlaceMultipleOrder(String clientID, String accessToken,
			List<PlaceOrderModel> placeOrderList) {

		Tuple<JSONObject, JSONObject> ResponseTuple = null;

		HTTPClientRest.APPIDANDTOKEN = clientID + ":" + accessToken;
		String strResponseMessageFromRequest = "";
		JSONArray placeOrderJSONArray = new JSONArray();
		for (PlaceOrderModel placeOrderModel : placeOrderList) {
			JSONObject placeOrderJsonObj = new JSONObject();
			placeOrderJsonObj.put("symbol", placeOrderModel.Symbol);
			placeOrderJsonObj.put("qty", placeOrderModel.Qty);
			placeOrderJsonObj.put("type", placeOrderModel.OrderType);
			placeOrderJsonObj.put("side", placeOrderModel.Side);
			placeOrderJsonObj.put("productType", placeOrderModel.ProductType);
			placeOrderJsonObj.put("limitPrice", placeOrderModel.LimitPrice);
			placeOrderJsonObj.put("stopPrice", placeOrderModel.StopPrice);
			// Unlike PlaceOrder, validity is copied without upper-casing.
			placeOrderJsonObj.put("validity", placeOrderModel.OrderValidity);
			placeOrderJsonObj.put("disclosedQty", placeOrderModel.DisclosedQty);
			placeOrderJsonObj.put("offlineOrder", placeOrderModel.OffLineOrder);
			placeOrderJsonObj.put("stopLoss", placeOrderModel.StopLoss);
			placeOrderJsonObj.put("takeProfit", placeOrderModel.TakeProfit);
			placeOrderJsonObj.put("orderTag", placeOrderModel.OrderTag);
			placeOrderJSONArray.put(placeOrderJsonObj);

		}

		String URL = "https://api-t1.fyers.in/api/v3/multi-order/sync";
		JSONObject responseJobj = HTTPClientRest.SendRequest(URL, placeOrderJSONArray.toString(), "POST", true);

		try {
			strResponseMessageFromRequest = responseJobj.getString("error_message");
			int statusCode = responseJobj.getInt("status");
			if (statusCode == 200) {
				JSONObject dataJSONObject = responseJobj.getJSONObject("data");
				// Success depends on the numeric code inside data being 200, not on s, and data
				// itself becomes the success payload.
				if (dataJSONObject.getInt("code") == 200) {
					ResponseTuple = new Tuple<JSONObject, JSONObject>(dataJSONObject, null);
				} else {
					ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseJobj);
				}
			} else {
				ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseJobj);
			}
		} catch (Exception e) {
			ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseJobj);
		}
		return ResponseTuple;

	}

	@Override
    public Tuple<JSONObject, JSONObject> PlaceMultiLegOrder(String clientID, String accessToken
            , List<MultiLegModel> placeOrderList) {

        Tuple<JSONObject, JSONObject> ResponseTuple = null;

        JSONObject responseData = new JSONObject();
        HTTPClientRest.APPIDANDTOKEN = clientID + ":" + accessToken;
        String strResponseMessageFromRequest = "";
        JSONArray placeOrderJSONArray = new JSONArray();
        for (MultiLegModel placeOrderModel : placeOrderList) {
            JSONObject placeOrderJsonObj = new JSONObject();
            placeOrderJsonObj.put("orderTag", placeOrderModel.OrderTag);
            placeOrderJsonObj.put("productType", placeOrderModel.ProductType);
            placeOrderJsonObj.put("offlineOrder", placeOrderModel.OfflineOrder);
            placeOrderJsonObj.put("orderType", placeOrderModel.OrderType);
            placeOrderJsonObj.put("validity", placeOrderModel.Validity);

            JSONObject legsJsonObj = new JSONObject();
            // Legs must be non-null: this loop runs outside the try, so a null map throws
            // NullPointerException before any request is sent.
            for (Map.Entry<String, Leg> entry : placeOrderModel.Legs.entrySet()) {
                String legName = entry.getKey();
                Leg leg = entry.getValue();

                JSONObject legJsonObj = new JSONObject();
                legJsonObj.put("symbol", leg.Symbol);
                legJsonObj.put("qty", leg.Qty);
                legJsonObj.put("side", leg.Side);
                legJsonObj.put("type", leg.Type);
                legJsonObj.put("limitPrice", leg.LimitPrice);

                legsJsonObj.put(legName, legJsonObj);
            }

            placeOrderJsonObj.put("legs", legsJsonObj);
            placeOrderJSONArray.put(placeOrderJsonObj);
        }
		String URL = "https://api-t1.fyers.in/api/v3/multileg/orders/sync";

        JSONObject responseJobj = HTTPClientRest.SendRequest(URL, placeOrderJSONArray.toString(), "POST", true);

        try {
            strResponseMessageFromRequest = responseJobj.getString("error_message");
            int statusCode = responseJobj.getInt("status");
            if (statusCode == 200) {
                JSONObject dataJSONObject = responseJobj.getJSONObject("data");
                // responseData is filled before the code check so the catch below can return
                // whatever was already recorded. If the later read of data fails, the caller gets
                // code and response_body but no success payload.
                responseData.put("code", dataJSONObject.getInt("code"));
				responseData.put("response_body", responseJobj.getJSONObject("data"));
                if (dataJSONObject.getInt("code") == 200) {
                	// On code 200 the success payload is the data object nested inside data, not
                	// the outer data.
                	JSONObject Jdata = dataJSONObject.getJSONObject("data");
                    ResponseTuple = new Tuple<JSONObject, JSONObject>(Jdata, null);
                } else {
                    ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseJobj);
                }
            } else {
				// For a non-200 status the failure payload is rebuilt as {code, response_body}
				// from the status and error_message. For example, status 401 with message m gives
				// {code:401, response_body:m}, instead of the raw envelope that the code-mismatch
				// branch returns.
				responseData.put("code", statusCode);
                responseData.put("response_body", strResponseMessageFromRequest);
                ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseData);
			}
        } catch (Exception e) {
            // If the failure came from the first reads, responseData is still empty here, so the
            // caller sees an empty object rather than the envelope.
            ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseData);
        }

        return ResponseTuple;

    }

    @Override
    public Tuple<JSONObject, JSONObject> PlaceGTTOrder(String clientID, String accessToken
            , List<GTTModel> placeOrderList) {

        Tuple<JSONObject, JSONObject> ResponseTuple = null;

        JSONObject responseData = new JSONObject();
        HTTPClientRest.APPIDANDTOKEN = clientID + ":" + accessToken;
        String strResponseMessageFromRequest = "";
        JSONArray placeOrderJSONArray = new JSONArray();
        for (GTTModel placeOrderModel : placeOrderList) {
            JSONObject placeOrderJsonObj = new JSONObject();
            placeOrderJsonObj.put("side", placeOrderModel.Side);
            placeOrderJsonObj.put("symbol", placeOrderModel.Symbol);
            placeOrderJsonObj.put("productType", placeOrderModel.productType);
            

            JSONObject gttlegsJsonObj = new JSONObject();
            // OrderInfo must be non-null: the loop is outside the try, so a null map throws to the
            // caller before any request.
            for (Map.Entry<String, GTTLeg> entry : placeOrderModel.OrderInfo.entrySet()) {
                String legName = entry.getKey();
                GTTLeg gttLeg = entry.getValue();

                JSONObject gttlegJsonObj = new JSONObject();
                gttlegJsonObj.put("price", gttLeg.Price);
                gttlegJsonObj.put("triggerPrice", gttLeg.TriggerPrice);
                gttlegJsonObj.put("qty", gttLeg.Qty);

                gttlegsJsonObj.put(legName, gttlegJsonObj);
            }

            placeOrderJsonObj.put("orderInfo", gttlegsJsonObj); 
            placeOrderJSONArray.put(placeOrderJsonObj);
        }
		String URL = "https://api-t1.fyers.in/api/v3/gtt/orders/sync";
        JSONObject responseJobj = HTTPClientRest.SendRequest(URL, placeOrderJSONArray.toString(), "POST", true);

        try {
            strResponseMessageFromRequest = responseJobj.getString("error_message");
            int statusCode = responseJobj.getInt("status");
            if (statusCode == 200) {
                JSONObject dataJSONObject = responseJobj.getJSONObject("data");
                responseData.put("code", dataJSONObject.getInt("code"));
				responseData.put("response_body", responseJobj.getJSONObject("data"));
                // Success here is code 1101 only. Any other code, including 200, returns the full
                // envelope as the failure payload.
                if (dataJSONObject.getInt("code") == 1101) {
                    ResponseTuple = new Tuple<JSONObject, JSONObject>(dataJSONObject, null);
                } else {
                    ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseJobj);
                }
            } else {
				responseData.put("code", statusCode);
                responseData.put("response_body", strResponseMessageFromRequest);
                // As in PlaceMultiLegOrder, a non-200 status yields {code, response_body} built
                // from status and error_message.
                ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseData);
			}
        } catch (Exception e) {
            ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseData);
        }

        return ResponseTuple;

    }

    @Override
    public Tuple<JSONObject, JSONObject> ModifyGTTOrder(String clientID, String accessToken
            , List<GTTModel> placeOrderList) {

        Tuple<JSONObject, JSONObject> ResponseTuple = null;

        JSONObject responseData = new JSONObject();
        HTTPClientRest.APPIDANDTOKEN = clientID + ":" + accessToken;
        String strResponseMessageFromRequest = "";
        JSONArray modifyOrderJSONArray = new JSONArray();
        for (GTTModel placeOrderModel : placeOrderList) {
            JSONObject modifyOrderJsonObj = new JSONObject();
            
            JSONObject gttlegsJsonObj = new JSONObject();
            for (Map.Entry<String, GTTLeg> entry : placeOrderModel.OrderInfo.entrySet()) {
                String legName = entry.getKey();
                GTTLeg gttLeg = entry.getValue();

                JSONObject gttlegJsonObj = new JSONObject();
                gttlegJsonObj.put("price", gttLeg.Price);
                gttlegJsonObj.put("triggerPrice", gttLeg.TriggerPrice);
                gttlegJsonObj.put("qty", gttLeg.Qty);

                gttlegsJsonObj.put(legName, gttlegJsonObj);
            }

            modifyOrderJsonObj.put("orderInfo", gttlegsJsonObj);
            modifyOrderJsonObj.put("id", placeOrderModel.Id); 
            modifyOrderJSONArray.put(modifyOrderJsonObj);
        }
		String URL = "https://api-t1.fyers.in/api/v3/gtt/orders/sync";
        JSONObject responseJobj = HTTPClientRest.SendRequest(URL, modifyOrderJSONArray.toString(), "PATCH", true);

        try {
            strResponseMessageFromRequest = responseJobj.getString("error_message");
            int statusCode = responseJobj.getInt("status");
            if (statusCode == 200) {
                JSONObject dataJSONObject = responseJobj.getJSONObject("data");
                responseData.put("code", dataJSONObject.getInt("code"));
				responseData.put("response_body", responseJobj.getJSONObject("data"));
                // Success is code 1102 only. Otherwise the flow matches PlaceGTTOrder, including
                // the {code, response_body} failure object for a non-200 status and the possibly
                // empty responseData in the catch.
                if (dataJSONObject.getInt("code") == 1102) {
                    ResponseTuple = new Tuple<JSONObject, JSONObject>(dataJSONObject, null);
                } else {
                    ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseJobj);
                }
            } else {
				responseData.put("code", statusCode);
                responseData.put("response_body", strResponseMessageFromRequest);
                ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseData);
			}
        } catch (Exception e) {
            ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseData);
        }

        return ResponseTuple;

    }
    @Override
    public Tuple<JSONObject, JSONObject> CancelGTTOrder(String clientID, String accessToken, String cancelOrderId) {

        Tuple<JSONObject, JSONObject> ResponseTuple = null;
        String strResponseMessageFromRequest = "";
        JSONObject cancelOrderJsonObj = new JSONObject();
        HTTPClientRest.APPIDANDTOKEN = clientID + ":" + accessToken;
        cancelOrderJsonObj.put("id", cancelOrderId);
        String URL = "https://api-t1.fyers.in/api/v3/gtt/orders/sync";
     
        JSONObject responseJobj = HTTPClientRest.SendRequest(URL,cancelOrderJsonObj.toString() ,"DELETE",true);
        try {
            strResponseMessageFromRequest = responseJobj.getString("error_message");
            int statusCode = responseJobj.getInt("status");
            if (statusCode == 200) {
                JSONObject jData = responseJobj.getJSONObject("data");
                strResponseMessageFromRequest = jData.getString("message");
                if (jData.getString("s").equalsIgnoreCase("ok")) {
                    ResponseTuple = new Tuple<JSONObject, JSONObject>(jData, null);
                } else {
                    // When s is not ok, the failure payload is the data object alone, not the
                    // envelope that the other failure branches return.
                    ResponseTuple = new Tuple<JSONObject, JSONObject>(null, jData);
                }
            } else {
                ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseJobj);
            }
        } catch (Exception e) {
            ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseJobj);
        }

        return ResponseTuple;
    }
    @Override
    public Tuple<JSONObject, JSONObject> GetGTTOrderBook(String clientID, String accessToken) {

        Tuple<JSONObject, JSONObject> ResponseTuple = null;
        String strResponseMessageFromRequest = "";
        HTTPClientRest.APPIDANDTOKEN = clientID + ":" + accessToken;
		String URL = "https://api-t1.fyers.in/api/v3/gtt/orders";
        JSONObject responseJobj = HTTPClientRest.SendRequest(URL, "", "GET");
    	try {
            strResponseMessageFromRequest = responseJobj.getString("error_message");
            int statusCode = responseJobj.getInt("status");
            if (statusCode == 200) {
                JSONObject jData = responseJobj.getJSONObject("data");
                strResponseMessageFromRequest = jData.getString("message");
                if (jData.getString("s").equalsIgnoreCase("ok")) {
                    ResponseTuple = new Tuple<JSONObject, JSONObject>(jData, null);
                } else {
                    ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseJobj);
                }
            } else {
                ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseJobj);
            }
        } catch (Exception e) {
            ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseJobj);
        }

        return ResponseTuple;

    }
    @Override
	public Tuple<JSONObject, JSONObject> ModifyOrder(String clientID, String accessToken,
			PlaceOrderModel placeOrderModel) {

		Tuple<JSONObject, JSONObject> ResponseTuple = null;

		HTTPClientRest.APPIDANDTOKEN = clientID + ":" + accessToken;
		String strResponseMessageFromRequest = "";
		JSONObject modifyOrderJsonObj = new JSONObject();
		modifyOrderJsonObj.put("id", placeOrderModel.OrderId);
		modifyOrderJsonObj.put("qty", placeOrderModel.Qty);
		modifyOrderJsonObj.put("type", placeOrderModel.OrderType);
		modifyOrderJsonObj.put("limitPrice", placeOrderModel.LimitPrice);
		modifyOrderJsonObj.put("stopPrice", placeOrderModel.StopPrice);
		// disclosedQty is sent only when positive: 10 is sent, while 0 or a negative value leaves
		// the key out.
		if (placeOrderModel.DisclosedQty > 0) {
			modifyOrderJsonObj.put("disclosedQty", placeOrderModel.DisclosedQty);
		}
		String URL = "https://api-t1.fyers.in/api/v3/orders/sync";
		JSONObject responseJobj = HTTPClientRest.SendRequest(URL, modifyOrderJsonObj.toString(), "PATCH", true);

		try {
			strResponseMessageFromRequest = responseJobj.getString("error_message");
			int statusCode = responseJobj.getInt("status");
			if (statusCode == 200) {
				JSONObject jData = responseJobj.getJSONObject("data");
				// Unlike the other single-order calls, no message is read from data, so a reply
				// missing message still counts as success when s is ok.
				if (jData.getString("s").equalsIgnoreCase("ok")) {
					ResponseTuple = new Tuple<JSONObject, JSONObject>(jData, null);

				} else {
					ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseJobj);
				}
			} else {
				ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseJobj);
			}

		} catch (Exception e) {
			ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseJobj);
		}

		return ResponseTuple;

	}
	@Override
	public Tuple<JSONObject, JSONObject> ModifyMultipleOrder(String clientID, String accessToken, List<PlaceOrderModel> placeOrderList) {

		Tuple<JSONObject, JSONObject> ResponseTuple = null;
		HTTPClientRest.APPIDANDTOKEN = clientID + ":" + accessToken;
		String strResponseMessageFromRequest = "";
		JSONArray modifyOrderJSONArray = new JSONArray();
		for (PlaceOrderModel placeOrderModel : placeOrderList) {
			JSONObject modifyOrderJsonObj = new JSONObject();
			modifyOrderJsonObj.put("id", placeOrderModel.OrderId);
			modifyOrderJsonObj.put("qty", placeOrderModel.Qty);
			modifyOrderJsonObj.put("type", placeOrderModel.OrderType);
			modifyOrderJsonObj.put("side", placeOrderModel.Side);
			modifyOrderJsonObj.put("limitPrice", placeOrderModel.LimitPrice);
			modifyOrderJsonObj.put("stopPrice", placeOrderModel.StopPrice);
			// The object is added to the array before disclosedQty is set. The array holds a
			// reference to it, so the later put still appears when the array is serialized.
			modifyOrderJSONArray.put(modifyOrderJsonObj);
			if (placeOrderModel.DisclosedQty > 0) {
				modifyOrderJsonObj.put("disclosedQty", placeOrderModel.DisclosedQty);
			}
		}
		String URL = "https://api-t1.fyers.in/api/v3/multi-order/sync";
		JSONObject responseJobj = HTTPClientRest.SendRequest(URL, modifyOrderJSONArray.toString(), "PATCH", true);
		try {
			strResponseMessageFromRequest = responseJobj.getString("error_message");
			int statusCode = responseJobj.getInt("status");
			if (statusCode == 200) {
				JSONObject dataJSONObject = responseJobj.getJSONObject("data");
				// Both gates must pass here: code 200 and s equal to ok.
				if (dataJSONObject.getInt("code") == 200
						&& dataJSONObject.getString("s").equalsIgnoreCase("ok")) {
					ResponseTuple = new Tuple<JSONObject, JSONObject>(dataJSONObject, null);
				} else {
					ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseJobj);
				}
			} else {
				ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseJobj);
			}
		} catch (Exception e) {
			ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseJobj);
		}
		return ResponseTuple;
	}

    @Override
	public Tuple<JSONObject, JSONObject> CancelOrder(String clientID, String accessToken, String cancelOrderId) {

		Tuple<JSONObject, JSONObject> ResponseTuple = null;
		String strResponseMessageFromRequest = "";
		JSONObject cancelOrderJsonObj = new JSONObject();
		HTTPClientRest.APPIDANDTOKEN = clientID + ":" + accessToken;
		
		String URL = "https://api-t1.fyers.in/api/v3/orders/sync";
		cancelOrderJsonObj.put("id", cancelOrderId);

		JSONObject responseJobj = HTTPClientRest.SendRequest(URL, cancelOrderJsonObj.toString(), "DELETE", true);
		try {
			strResponseMessageFromRequest = responseJobj.getString("error_message");
			int statusCode = responseJobj.getInt("status");
			if (statusCode == 200) {
				JSONObject jData = responseJobj.getJSONObject("data");
				strResponseMessageFromRequest = jData.getString("message");
				if (jData.getString("s").equalsIgnoreCase("ok")) {
					ResponseTuple = new Tuple<JSONObject, JSONObject>(jData, null);
				} else {
					ResponseTuple = new Tuple<JSONObject, JSONObject>(null, jData);
				}
			} else {
				ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseJobj);
			}
		} catch (Exception e) {
			ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseJobj);
		}

		return ResponseTuple;
	
	}

	@Override
	public Tuple<JSONObject, JSONObject> CancelMultipleOrder(String clientID, String accessToken, List<String> orderIdList) {
		Tuple<JSONObject, JSONObject> ResponseTuple = null;
		HTTPClientRest.APPIDANDTOKEN = clientID + ":" + accessToken;
		String strResponseMessageFromRequest = "";
		JSONArray cancelOrderJSONArray = new JSONArray();
		for (String cancelOrderId : orderIdList) {
			JSONObject cancelOrderJsonObj = new JSONObject();
			cancelOrderJsonObj.put("id", cancelOrderId);
			cancelOrderJSONArray.put(cancelOrderJsonObj);
		}

		String URL = "https://api-t1.fyers.in/api/v3/multi-order/sync";
		JSONObject responseJobj = HTTPClientRest.SendRequest(URL, cancelOrderJSONArray.toString(), "DELETE", true);
		try {
			strResponseMessageFromRequest = responseJobj.getString("error_message");
			int statusCode = responseJobj.getInt("status");
			if (statusCode == 200) {
				JSONObject dataJSONObject = responseJobj.getJSONObject("data");
				// message must exist in data; its absence throws and ends in the catch, even when
				// code is 200.
				strResponseMessageFromRequest = dataJSONObject.getString("message");
				// Success is judged by code 200 alone, without looking at s.
				if (dataJSONObject.getInt("code") == 200) {
					ResponseTuple = new Tuple<JSONObject, JSONObject>(dataJSONObject, null);
				} else {
					ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseJobj);
				}
			} else {
				ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseJobj);
			}

		} catch (Exception e) {
			ResponseTuple = new Tuple<JSONObject, JSONObject>(null, responseJobj);
		}
		return ResponseTuple;
	}

	@Override
	public Tuple<MarginModel, JSONObject> OrderMargin(String clientID, String accessToken,
			List<OrderMarginModel> orderMarginModelList) {

		Tuple<MarginModel, JSONObject> ResponseTuple = null;

		JSONObject responseData = new JSONObject();
		HTTPClientRest.APPIDANDTOKEN = clientID + ":" + accessToken;
		String strResponseMessageFromRequest = "";
		JSONArray placeOrderJSONArray = new JSONArray();
        JSONObject requestJSONObject = new JSONObject();
		for (OrderMarginModel orderMarginModel : orderMarginModelList) {
			JSONObject placeOrderJsonObj = new JSONObject();
			placeOrderJsonObj.put("symbol", orderMarginModel.Symbol);
			placeOrderJsonObj.put("qty", orderMarginModel.Qty);
			placeOrderJsonObj.put("type", orderMarginModel.OrderType);
			placeOrderJsonObj.put("side", orderMarginModel.Side);
			placeOrderJsonObj.put("productType", orderMarginModel.ProductType);
			placeOrderJsonObj.put("limitPrice", orderMarginModel.LimitPrice);
			placeOrderJsonObj.put("stopLoss", orderMarginModel.StopLoss);
			placeOrderJsonObj.put("stopPrice", orderMarginModel.StopPrice);
			placeOrderJsonObj.put("takeProfit", orderMarginModel.TakeProfit);
			placeOrderJSONArray.put(placeOrderJsonObj);

		}
        // The wrapping is done once, after the loop, so an empty list sends {"data":[]}.
        requestJSONObject.put("data", placeOrderJSONArray);

        String URL = "https://api-t1.fyers.in/api/v3/multiorder/margin";
        JSONObject responseJobj = HTTPClientRest.SendRequest(URL, requestJSONObject.toString(), "POST", true);

		try {
			strResponseMessageFromRequest = responseJobj.getString("error_message");
			int statusCode = responseJobj.getInt("status");
			if (statusCode == 200) {
				JSONObject dataJSONObject = responseJobj.getJSONObject("data");
				strResponseMessageFromRequest = dataJSONObject.getString("message");
				responseData.put("code", dataJSONObject.getInt("code"));
				responseData.put("response_body", responseJobj.getJSONObject("data"));
				if (dataJSONObject.getInt("code") == 200) {
					MarginModel marginModel = new MarginModel(); 
					JSONObject responseJdata = dataJSONObject.getJSONObject("data");
					// Each of the three figures falls back to 0.0 when its key is absent. For
					// example, data {margin_avail: 5000.0, margin_total: 12000.0} yields
					// AvailableMargin 5000.0, TotalMargin 12000.0 and NewOrderMargin 0.0.
					marginModel.AvailableMargin = responseJdata.has("margin_avail")
							? responseJdata.getDouble("margin_avail")
							: 0.0;
					marginModel.TotalMargin = responseJdata.has("margin_total") ? responseJdata.getDouble("margin_total")
							: 0.0;
					marginModel.NewOrderMargin = responseJdata.has("margin_new_order")
							? responseJdata.getDouble("margin_new_order")
							: 0.0;
					ResponseTuple = new Tuple<MarginModel, JSONObject>(marginModel, null);
				} else {
					// On any code other than 200, the failure payload is the data object rather
					// than the envelope.
					ResponseTuple = new Tuple<MarginModel, JSONObject>(null, dataJSONObject);
				}

			}else {
				responseData.put("code", statusCode);
				responseData.put("response_body", strResponseMessageFromRequest);
				// A non-200 status returns {code, response_body} built from the status and
				// error_message, as in the GTT and multi-leg calls.
				ResponseTuple = new Tuple<MarginModel, JSONObject>(null, responseData);
			}

		} catch (Exception e) {
			// A throw after the code was recorded, such as getDouble meeting a non-numeric margin
			// value, returns responseData already holding code and the data object. A throw before
			// that point returns an empty object.
			ResponseTuple = new Tuple<MarginModel, JSONObject>(null, responseData);
		}

		return ResponseTuple;

	}
}
