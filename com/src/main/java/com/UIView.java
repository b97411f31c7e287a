/*
 * Paints a UIDrawCell in a fixed width-by-height box: first an optional background image, then
 * each entry of its mDrawCell list in order, chosen by type (single-line text, image, wrapped
 * text, line, rounded rectangle). Entries reuse generic fields. For TextItem, right is the color
 * and bottom the text size. For ImageItem, right and bottom are width and height. For
 * StyledTextItem, width is the color, height is both text size and line spacing, style is the wrap
 * width and color is the height limit.
 */
package com;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.evnelia.cell.ImageItem;
import com.evnelia.cell.LineCell;
import com.evnelia.cell.RectCell;
import com.evnelia.cell.StyledTextItem;
import com.evnelia.cell.TextItem;

public class UIView extends View {
	/**
	 * Shared by every draw call; text items set color and size each time, while a rect item resets
	 * it afterwards.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public int height=0;
	public int width=0;
	UIDrawCell drawCell = null;
	public String tag="UIView";

	public UIView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UIView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UIView(Context context, int width, int height) {
		super(context);
		this.height = height;
		this.width = width;
		
	}

	/**
	 * Ignores its argument and always returns 0.
	 */
	public static int checkText(String str) {
		return 0;
	}
	private float measureText(String s) {
		// Adds per-character widths from getTextWidths; drawWrappedText relies on this both for
		// the line so far and for the next character.
		final float width[] = new float[s.length()];
		paint.getTextWidths(s, width);
		float sum = 0.0f;
		for (int i = 0; i < width.length; i++) {
			sum += width[i];
		}
		return sum;
	}
	/**
	 * Line n is drawn at baseline y + n * lineSpacing with n from 1, so y sits one line above the
	 * first baseline. A line breaks when its width plus the next character's reaches wrappedWidth.
	 * maxLine is maxHeight / lineSpacing, e.g. 100 / 24 = 4. A wrapped line that is the fourth, or
	 * later after explicit newlines, with more text after it ends in "..." and drawing stops. With
	 * lineSpacing 0, maxLine is 0, so the first wrapped line ends it.
	 */
	private void drawWrappedText(final Canvas canvas, final String text,
			final int x, final int y, final int wrappedWidth,
			final int maxHeight, final int lineSpacing) {
		StringBuffer buf = new StringBuffer();
		float nextSize = 0;
		int line = 0;
		int maxLine = (lineSpacing == 0) ? 0 : maxHeight / lineSpacing;

		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			buf.append(c);
			// Explicit newline: the '\n' is dropped and the line is drawn without the truncation
			// check.
			if (c == '\n') {
				line += 1;
				buf.deleteCharAt(buf.length() - 1);
				canvas.drawText(buf.toString(), x, y + line * lineSpacing,
						paint);
				buf = new StringBuffer();
				continue;
			} else {
				String str = buf.toString();
				float currentSize = measureText(str);
				// On the last character there is no next one, so its own width stands in.
				if (i != text.length() - 1) {
					nextSize = measureText(String.valueOf(text.charAt(i + 1)));
				} else {
					nextSize = measureText(String.valueOf(text.charAt(i)));
				}
				if (currentSize + nextSize >= wrappedWidth) {
					line += 1;
					// The last character is exempt, so a final line never gets "..." when nothing
					// follows it.
					if (line >= maxLine && i != text.length() - 1) {
						if (buf.length() > 3) {
							buf.replace(buf.length() - 3, buf.length(), "...");
						}
						canvas.drawText(buf.toString(), x, y + line
								* lineSpacing, paint);
						return;
					}
					canvas.drawText(buf.toString(), x, y + line * lineSpacing,
							paint);
					buf = new StringBuffer();
				} else if (i == text.length() - 1) {
					canvas.drawText(buf.toString(), x, y + (line + 1)
							* lineSpacing, paint);
				}
			}
		}
	}

	public final void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (drawCell != null) {
			// Clearing isUpdate marks the cell as drawn.
			drawCell.isUpdate = false;
			if (drawCell.mDrawBgImg != null) {
				if (drawCell.mDrawBgImg.mIsNine) {
					// Nine-patch backgrounds are stretched to the image's own width and height,
					// plain ones to the view's size.
					final NinePatch np = new NinePatch(drawCell.mDrawBgImg.getSrc(), drawCell.mDrawBgImg.getSrc().getNinePatchChunk(), null);
					np.draw(canvas, new RectF(0, 0, drawCell.mDrawBgImg.width, drawCell.mDrawBgImg.height));
				} else {
					if (drawCell.mDrawBgImg.getSrc()==null) {
						Log.d(MainActivity.logTag, "image releass");
						// A missing bitmap ends the whole draw, so no list entries are painted
						// either.
						return;
					}
					RectF dstRect = new RectF(0, 0, width, height);
					Log.d(MainActivity.logTag, "drawCell.mDrawBgImg->"+ drawCell.mDrawBgImg.mFilePath);
					Rect mSrcRect = new Rect(0, 0, drawCell.mDrawBgImg.width, drawCell.mDrawBgImg.height);
					canvas.drawBitmap(drawCell.mDrawBgImg.getSrc(), mSrcRect,dstRect, paint);
				}
			}
			int ccount = drawCell.mDrawCell.size();
			for (int i = 0; i < ccount; i++) {
				final Object temp = drawCell.mDrawCell.get(i);
				if (temp != null) {
					if (temp instanceof TextItem) {// 单行文本
						final TextItem tmpItem = (TextItem) temp;
						// OR with 0xff000000 forces full opacity whatever alpha the color carries.
						paint.setColor(0xff000000 | tmpItem.right);
						paint.setTextSize(tmpItem.bottom);
						if (tmpItem.text != null) {
							Paint.FontMetrics fm = paint.getFontMetrics();
							// Byte count equals char count only when every character encodes as
							// one byte, which means ASCII under Android's UTF-8 default. ASCII
							// text then gets baseline top - (descent / 2 + ascent); with ascent
							// -20 and descent 5 that is top + 17.5, while other text uses top +
							// 20, which puts the ascent line at top.
							if (tmpItem.text.getBytes().length == tmpItem.text
									.length()) {// 纯ASCII文本
								canvas.drawText(
										tmpItem.text,
										tmpItem.left,
										tmpItem.top - (fm.descent / 2 + fm.ascent), paint);
							} else {
								canvas.drawText(tmpItem.text, tmpItem.left,
										tmpItem.top - fm.ascent, paint);
							}
						}
					} else if (temp instanceof ImageItem) {// 图片
						final ImageItem imageItem = (ImageItem) temp;
						if (imageItem.image.mIsNine) {
							final NinePatch np = new NinePatch(
									imageItem.image.getSrc(), imageItem.image
											.getSrc().getNinePatchChunk(), null);
							np.draw(canvas, new RectF(imageItem.left,
									imageItem.top, imageItem.right
											+ imageItem.left, imageItem.bottom
											+ imageItem.top));
						} else {
							if (imageItem.image.getSrc()==null) {
								Log.d(MainActivity.logTag, "image releass");
								// As with the background, a released image stops all later entries
								// from being drawn.
								return;
							}
							Rect mSrcRect = new Rect(0, 0, imageItem.image.width, imageItem.image.height);
							Rect dstRect = new Rect(imageItem.left, imageItem.top, imageItem.left+imageItem.right, imageItem.top+imageItem.bottom);
							canvas.drawBitmap(imageItem.image.getSrc(), mSrcRect,dstRect, paint);
						}
					} else if (temp instanceof StyledTextItem) {// 多行文本
						final StyledTextItem textItem = (StyledTextItem) temp;
						paint.setColor(0xff000000 | textItem.width);
						paint.setTextSize(textItem.height);
						if (textItem.text != null) {
							drawWrappedText(canvas, textItem.text, textItem.x,
									textItem.y, textItem.style,
									textItem.color, textItem.height);
						}

					} else if (temp instanceof LineCell) {// 画线
						final LineCell lineCell = (LineCell) temp;
						paint.setColor(0xff000000 | lineCell.color);

						// A line counts as vertical when its y span exceeds its x span; thickness
						// is then spread across x instead of y.
						final boolean vertical = Math.abs(lineCell.y1 - lineCell.y2) > Math
								.abs(lineCell.x1 - lineCell.x2);
						if (!vertical) {
							// Thickness comes from parallel one-pixel lines at offsets from (-w)
							// >> 1 up to w >> 1: width 3 gives offsets -2, -1 and 0, and width 4
							// gives -2 to 1.
							for (int i2 = -lineCell.lineWidth >> 1; i2 < lineCell.lineWidth >> 1; i2++)
								canvas.drawLine(lineCell.x1, lineCell.y1 + i2,
										lineCell.x2, lineCell.y2 + i2, paint);
						} else {
							for (int i2 = -lineCell.lineWidth >> 1; i2 < lineCell.lineWidth >> 1; i2++)
								canvas.drawLine(lineCell.x1 + i2, lineCell.y1,
										lineCell.x2 + i2, lineCell.y2, paint);
						}
					} else if (temp instanceof RectCell) {// 画框
						final RectCell rectCell = (RectCell) temp;
						paint.setColor(0xff000000 | rectCell.color);
						if (rectCell.filled) {
							paint.setStyle(Paint.Style.FILL);
						} else {
							paint.setStyle(Paint.Style.STROKE);
						}

						canvas.drawRoundRect(new RectF(rectCell.x, rectCell.y,
								rectCell.x + rectCell.width, rectCell.y
										+ rectCell.height), rectCell.radiusX, rectCell.radiusY,
								paint);

						// Reset so FILL or STROKE does not carry over to later entries.
						paint.reset();
					}
				}

			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// Re-lays itself at the parent's origin with its stored size, whatever bounds it was
			// given.
			this.layout(0, 0, this.width, this.height);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measured size is the stored width and height regardless of the specs.
		this.setMeasuredDimension(this.width, this.height);
	}
}
