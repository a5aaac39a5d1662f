/*
 * Holds one timeline year and works out the span of its months by scanning m.
 */
package com.l99.dovebox.common.data.dao;

/**
 * A year of a user's timeline and the months (1 to 12) of it that have posts.
 */
public class FilterTime {
	public int y;
	public int[] m;

	public int getMinMonth() {
		// Starting at 12, like max starting at 1, keeps results in 1 to 12. An empty m gives min
		// 12 and max 1, and a null m throws.
		int min = 12;
		for (int month : m) {
			min = Math.min(min, month);
		}
		return min;
	}

	public int getMaxMonth() {
		int max = 1;
		for (int month : m) {
			max = Math.max(max, month);
		}
		return max;
	}
}
