/* Stand-in for the app's repackaged Gson (com.google.l99gson): hands on to com.google.code.gson's Gson. */
package com.google.l99gson;

public class Gson {
	private final com.google.gson.Gson gson = new com.google.gson.Gson();

	public String toJson(Object src) {
		return gson.toJson(src);
	}

	public <T> T fromJson(String json, Class<T> classOfT) {
		return gson.fromJson(json, classOfT);
	}
}
