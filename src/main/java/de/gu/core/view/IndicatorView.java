/*
 * Draws a badge: text centered on a filled rounded rectangle, with the fill color, text color,
 * text size and text read from XML attributes. The rectangle's size comes from the text size plus
 * 16 pixels of padding, and onMeasure reports the same height. Empty or missing text draws
 * nothing.
 */
package de.gu.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import de.gu.sistogo.R;

public class IndicatorView extends View {
	/** Custom Attributes */
	private int color;
	private String text = "";
	private float textSize;
	private int textColor;

	/** Drawing */
	private Paint paint, textPaint;
	private RectF circleRect;
	private Rect textBounds;

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.IndicatorView, 0, 0);

		color = a.getColor(R.styleable.IndicatorView_indicatorColor, Color.RED);
		textColor = a.getColor(R.styleable.IndicatorView_indicatorTextColor, Color.WHITE);
		textSize = a.getDimension(R.styleable.IndicatorView_indicatorTextSize, 25);

		try {
			// getText returns null when the attribute is absent, and the exception from toString
			// is caught to fall back to empty text.
			text = a.getText(R.styleable.IndicatorView_indicatorText).toString();
		} catch (NullPointerException e) {
			text = "";
		}
		a.recycle();
		init();
	}

	private void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		paint.setStyle(Paint.Style.FILL);

		textBounds = new Rect();
		circleRect = new RectF();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (text != null && !text.equals("")) {
			/************************************ Draw the background color */
			paint.setColor(color);
			textPaint.setTextSize(textSize);
			final float textWidth = textPaint.measureText(text);

			circleRect.left = 0f;
			// The width is the larger of text width and text size, plus 16, so short text gives a
			// square and longer text a wider pill; a corner radius equal to the text size rounds
			// the ends. Example: text size 25 and a measured width of 40 give a 56 × 41 rectangle.
			circleRect.right = (textWidth > textSize ? textWidth : textSize) + 16f;
			circleRect.top = 0f;
			circleRect.bottom = (textSize) + 16f;
			canvas.drawRoundRect(circleRect, textSize, textSize, paint);

			textPaint.setColor(textColor);
			/*************** Get the bounds of the text, using our specified setting */
			textPaint.getTextBounds(text, 0, text.length(), textBounds);
			// x centers the measured text width within the rectangle, one pixel to the left.
			canvas.drawText(text, (((circleRect.right - circleRect.left) - textWidth) / 2f) - 1, (textBounds.height() - textBounds.bottom + ((circleRect.bottom - circleRect.top) - textSize) / 2f)
						+ 2,
			// centers the text vertically, leaving out the part below the baseline
					textPaint);
		}
	}

	public void setColor(final int color) {
		this.color = color;
		invalidate();
		requestLayout();
	}

	public void setText(final String text) {
		this.text = text;
		invalidate();
		requestLayout();
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// The height is always the text size plus 16, matching the drawn rectangle; the width is
		// the parent's size, except in UNSPECIFIED mode, where the raw measure spec value is
		// passed on.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			setMeasuredDimension(widthMeasureSpec, (int) (textSize + 16f));
		} else {
			setMeasuredDimension(android.view.View.MeasureSpec.getSize(widthMeasureSpec), (int) (textSize + 16f));
		}
	}
}
