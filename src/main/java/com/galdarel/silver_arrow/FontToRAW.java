/*
 * Rasterizes a string into an ARGB pixel array. SetStyle sets the text size. Render measures the
 * string, draws it anti-aliased onto a bitmap of just that size and copies the pixels into m_pRAW.
 * GetBuffer, GetW and GetH return the result of the most recent Render.
 */
package com.galdarel.silver_arrow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/*--------------------------------------------------
	FontToRAW
--------------------------------------------------*/
public final class FontToRAW
{
	static final String TAG			= "FontToRAW";
	static final int PADDING_LEFT	= 0;

	static Context	m_hContext		= null;
	static int		m_iFontSize		= 0;
	static int[]	m_pRAW			= null;
	static int		m_iImageW		= 0;
	static int		m_iImageH		= 0;

	public static void Init(Context hContext)
	{
		m_hContext = hContext;
	}
	public static void SetStyle(int iFontSize)
	{
		m_iFontSize = iFontSize;
	}

	public static void Render(String str)
	{
		Paint	textPaint = new Paint();

		textPaint.setAntiAlias(true);
		textPaint.setTextSize(m_iFontSize);
		Paint.FontMetrics metrix = textPaint.getFontMetrics();

		m_iImageW = GetTextW(textPaint, str);
		m_iImageH = GetTextH(metrix);

		Bitmap	image	= Bitmap.createBitmap(m_iImageW, m_iImageH, Bitmap.Config.ARGB_8888);
		Canvas	canvas	= new Canvas(image);

		// The baseline sits at the ascent's magnitude so the tallest glyphs touch the top row.
		canvas.drawText(str, PADDING_LEFT, Math.abs(metrix.ascent), textPaint);

		m_pRAW = new int[m_iImageW * m_iImageH];

		image.getPixels(m_pRAW, 0, m_iImageW, 0, 0, m_iImageW, m_iImageH);
		image.recycle();
	}

	public static int[] GetBuffer(){return(m_pRAW);}
	public static int GetW(){return(m_iImageW);}
	public static int GetH(){return(m_iImageH);}

	private static int GetTextW(Paint textPaint, String text) 
	{
		return ((int)Math.ceil(textPaint.measureText(text)) + PADDING_LEFT);
	}

	private static int GetTextH(Paint.FontMetrics fontMetrics) 
	{
		// Height is the ascent plus twice the descent, rounded up; for example an ascent of -30.2
		// and a descent of 7.9 give ceil(46.0) = 46 rows.
		final int iH = (int)Math.ceil(Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent) + Math.abs(fontMetrics.descent));
		return(iH);
	}
}
