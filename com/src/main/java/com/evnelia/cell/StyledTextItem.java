/*
 * Holds text with its style, color, position and size.
 */
package com.evnelia.cell;

public final class StyledTextItem {
			public String text;
			public int style;
			public int color;
			public int x;
			public int y;
			public int width;
			public int height;
}
