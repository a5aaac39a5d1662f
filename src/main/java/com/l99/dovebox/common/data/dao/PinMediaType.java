/*
 * Holds one post category from the server. selected is private behind accessors and starts false
 * on each new object; it is not transient, so it is serialized with the rest of the object.
 */
package com.l99.dovebox.common.data.dao;

import java.io.Serializable;

/**
 * A post category. selected is local state of the category picker.
 */
public class PinMediaType implements Serializable {
	public int media_type_id;
	public String media_type_name;
	private boolean selected;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
