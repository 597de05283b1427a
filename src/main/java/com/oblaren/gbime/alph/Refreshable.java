/*
 * Interface for objects that can be told to refresh themselves.
 */
package com.oblaren.gbime.alph;

public interface Refreshable {
	public void refresh();
}
