/*
 * Implementers supply only a display name, through getName.
 */
package com.l99.dovebox.base.interfaces;

/**
 * A named place a post or a user can be located at (a nearby village or a check-in).
 */
public interface IVillage {
	String getName();
}
