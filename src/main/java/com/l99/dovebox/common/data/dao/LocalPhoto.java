/*
 * Plain holder that ContentResolverHelper fills with path and dir. It never sets isSelected there,
 * so it starts false.
 */
package com.l99.dovebox.common.data.dao;

/**
 * An image on the device: its file path, the folder (bucket) it is in, and whether the user has
 * picked it.
 */
public class LocalPhoto {
	public String path;
	public String dir;
	public boolean isSelected;
}
