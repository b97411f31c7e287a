package com.evnelia.cell;

/**
 * Plain holder of a rectangle as origin and size, with corner radii, line width, style, colour and
 * whether it is filled.
 */
public final class RectCell {
	public int x;
	public int y;
	public int width;
	public int height;
	public int radiusX;
	public int radiusY;
	public int lineWidth;
	public int style;
	public int color;
	public boolean filled;
}
