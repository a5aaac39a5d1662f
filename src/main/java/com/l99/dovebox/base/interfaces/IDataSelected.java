/*
 * A generic callback that hands over one selected value of type T.
 */
package com.l99.dovebox.base.interfaces;

public interface IDataSelected<T> {
	/** data is null when the selection is cleared. */
	void onDataSelected(T data);
}
