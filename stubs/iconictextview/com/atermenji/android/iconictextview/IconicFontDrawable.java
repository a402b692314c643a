// Stand-in for the iconictextview library, which no registry serves: only what the app calls.
package com.atermenji.android.iconictextview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.atermenji.android.iconictextview.icon.Icon;

/**
 * Draws its icon's glyph, as large as its bounds, in the icon colour.
 */
public class IconicFontDrawable extends Drawable
{
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Icon icon;

	public IconicFontDrawable(Context context)
	{
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setIcon(Icon icon)
	{
		this.icon = icon;
		invalidateSelf();
	}

	public void setIconColor(int color)
	{
		paint.setColor(color);
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas)
	{
		Rect bounds = getBounds();
		paint.setTextSize(bounds.height());
		float baseline = bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2;
		canvas.drawText(String.valueOf(icon.getIconUtfValue()), bounds.exactCenterX(), baseline, paint);
	}

	@Override
	public void setAlpha(int alpha)
	{
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter)
	{
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
	}
}
