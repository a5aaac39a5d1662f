/*
 * Gson fills the single field from the JSON member of the same name.
 */
package com.google.data;

/**
 * The URL shortener's answer: id is the short link.
 */
public class Response {
	public String id;
}
