package com.evnelia.cell;

/**
 * Plain holder of a line from x1,y1 to x2,y2 with its width, style and colour.
 */
public final class LineCell {
	public int x1;
	public int y1;
	public int x2;
	public int y2;
	public int lineWidth;
	public int style;
	public int color;
}
