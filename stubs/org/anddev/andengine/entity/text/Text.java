// Stand-in for AndEngine GLES1 Text: lines of text in a font, sized by the font's metrics.
package org.anddev.andengine.entity.text;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.util.HorizontalAlign;

public class Text extends RectangularShape {
	private final Font mFont;
	private final HorizontalAlign mHorizontalAlign;
	private final String[] mLines;
	private final float mTextWidth;
	private final Paint mPaint = new Paint();

	public Text(final float pX, final float pY, final Font pFont, final String pText) {
		this(pX, pY, pFont, pText, HorizontalAlign.LEFT);
	}

	public Text(final float pX, final float pY, final Font pFont, final String pText, final HorizontalAlign pHorizontalAlign) {
		super(pX, pY, textWidth(pFont, pText), textHeight(pFont, pText));
		this.mFont = pFont;
		this.mHorizontalAlign = pHorizontalAlign;
		this.mLines = pText.split("\n", -1);
		this.mTextWidth = this.mWidth;
	}

	private static float textWidth(final Font pFont, final String pText) {
		int width = 0;
		for (final String line : pText.split("\n", -1)) {
			width = Math.max(width, pFont.getStringWidth(line));
		}
		return width;
	}

	private static float textHeight(final Font pFont, final String pText) {
		final int lineCount = pText.split("\n", -1).length;
		return lineCount * pFont.getLineHeight() + (lineCount - 1) * pFont.getLineGap();
	}

	/**
	 * This stub draws each line with Android's Canvas.drawText and a copy of the font's Paint,
	 * while AndEngine GLES1 draws the text as glyph quads from the font texture through OpenGL.
	 */
	@Override
	protected void drawShape(final Canvas pCanvas) {
		this.mPaint.set(this.mFont.getPaint());
		final int fontColor = this.mPaint.getColor();
		final float alpha = Math.max(0, Math.min(1, this.mAlpha));
		this.mPaint.setColor(Color.argb(Math.round(Color.alpha(fontColor) * alpha), Math.round(Color.red(fontColor) * this.mRed), Math.round(Color.green(fontColor) * this.mGreen), Math.round(Color.blue(fontColor) * this.mBlue)));
		float y = this.mFont.getAscent();
		for (final String line : this.mLines) {
			float x = 0;
			if (this.mHorizontalAlign == HorizontalAlign.CENTER) {
				x = (this.mTextWidth - this.mFont.getStringWidth(line)) * 0.5f;
			} else if (this.mHorizontalAlign == HorizontalAlign.RIGHT) {
				x = this.mTextWidth - this.mFont.getStringWidth(line);
			}
			pCanvas.drawText(line, x, y, this.mPaint);
			y += this.mFont.getLineHeight() + this.mFont.getLineGap();
		}
	}
}
