// Stand-in for AndEngine GLES1 Font: a typeface, size and colour measured and drawn with an Android Paint.
package org.anddev.andengine.opengl.font;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.anddev.andengine.opengl.texture.ITexture;

public class Font {
	private final Paint mPaint;
	private final Paint.FontMetrics mFontMetrics;
	private final int mLineHeight;
	private final int mLineGap;

	/**
	 * pTexture is ignored; AndEngine's Font renders its glyphs into it, while this one measures
	 * and draws through its Paint.
	 */
	public Font(final ITexture pTexture, final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor) {
		this.mPaint = new Paint();
		this.mPaint.setTypeface(pTypeface);
		this.mPaint.setColor(pColor);
		this.mPaint.setTextSize(pSize);
		this.mPaint.setAntiAlias(pAntiAlias);
		this.mFontMetrics = this.mPaint.getFontMetrics();
		this.mLineHeight = (int) Math.ceil(Math.abs(this.mFontMetrics.ascent) + Math.abs(this.mFontMetrics.descent));
		this.mLineGap = (int) Math.ceil(this.mFontMetrics.leading);
	}

	public int getLineHeight() {
		return this.mLineHeight;
	}

	public int getLineGap() {
		return this.mLineGap;
	}

	public int getStringWidth(final String pText) {
		return (int) Math.ceil(this.mPaint.measureText(pText));
	}

	/** Stand-in: the paint that draws this font's text. */
	public Paint getPaint() {
		return this.mPaint;
	}

	/** Stand-in: distance from the top of a line to its baseline. */
	public float getAscent() {
		return Math.abs(this.mFontMetrics.ascent);
	}
}
