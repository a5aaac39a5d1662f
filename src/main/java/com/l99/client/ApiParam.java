/*
 * Implements NameValuePair so a value of any type can join a request's parameter list.
 */
package com.l99.client;

import org.apache.http.NameValuePair;

/**
 * One request parameter. The value is sent as its toString().
 */
public class ApiParam<T> implements NameValuePair {
	public String name;
	public T value;

	public ApiParam(String name, T value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		// A null value stays null rather than becoming the text "null".
		return value == null ? null : value.toString();
	}
}
