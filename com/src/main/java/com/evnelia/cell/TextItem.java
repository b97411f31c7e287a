/*
 * Holds text together with its left, top, right and bottom bounds.
 */
package com.evnelia.cell;

public final class TextItem {
	public String text;
	public int left;
	public int top;
	public int right;
	public int bottom;
	
}
