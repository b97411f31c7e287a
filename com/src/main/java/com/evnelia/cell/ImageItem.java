/*
 * Holds an image together with its left, top, right and bottom bounds.
 */
package com.evnelia.cell;

import com.UIImage;

public final class ImageItem {
			public int left;
			public int top;
			public int right;
			public int bottom;
			public UIImage image;
			
}
