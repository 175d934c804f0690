package com.melritix.in.network;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one request to the order API and returns {"status": HTTP status, "error_message": "" for
 * 200 or else the reply's "message", "data": the reply body as a JSON object}, or null when no
 * reply came. When the system property api.url is set, it takes the place of the scheme and host
 * of every URL.
 */
public class HTTPClientRest {

	/** "clientID:accessToken", sent as the Authorization header of every request. */
	public static String APPIDANDTOKEN;

	private static final HttpClient Client = HttpClient.newHttpClient();

	public static JSONObject SendRequest(String url, String body, String method) {
		return SendRequest(url, body, method, false);
	}

	public static JSONObject SendRequest(String url, String body, String method, boolean sendBody) {
		HttpRequest.Builder request = HttpRequest.newBuilder(TargetUri(url)).header("Authorization", APPIDANDTOKEN);
		if (sendBody) {
			request.header("Content-Type", "application/json").method(method,
					HttpRequest.BodyPublishers.ofString(body));
		} else {
			request.method(method, HttpRequest.BodyPublishers.noBody());
		}
		HttpResponse<String> response;
		try {
			response = Client.send(request.build(), HttpResponse.BodyHandlers.ofString());
		} catch (IOException e) {
			return null;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
		JSONObject result = new JSONObject();
		result.put("status", response.statusCode());
		try {
			result.put("data", new JSONObject(response.body()));
		} catch (JSONException e) {
			// A body that is not a JSON object leaves "data" out.
		}
		String errorMessage = "";
		if (response.statusCode() != 200) {
			JSONObject data = result.optJSONObject("data");
			// java.net.http gives no reason phrase, so a reply without "message" gets the status.
			errorMessage = data != null && data.has("message") ? data.optString("message")
					: "HTTP " + response.statusCode();
		}
		result.put("error_message", errorMessage);
		return result;
	}

	private static URI TargetUri(String url) {
		URI uri = URI.create(url);
		String apiUrl = System.getProperty("api.url");
		if (apiUrl == null || apiUrl.isEmpty()) {
			return uri;
		}
		String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
		return URI.create(apiUrl.replaceAll("/+$", "") + uri.getRawPath() + query);
	}
}
