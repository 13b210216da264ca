/*
 * Custom tab that paints its own background, a centered label, a translucent overlay while pressed
 * and an underline while selected, taking colors, text, sizes and font from the TabView styleable
 * attributes. A click selects the tab. setSelected informs the TabListener only when the state
 * actually changes, and the view never unselects itself, so deselecting other tabs is left to the
 * caller. The height is fixed at 2.5 times the text size, whatever the parent allows.
 */
package de.gu.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import de.gu.core.util.FontManager;
import de.gu.sistogo.R;

public class TabView extends View {
	private Paint paint;
	private Paint touchPaint;
	private int underlineColor;
	private int backgroundColor;
	private boolean selected;
	private String text;
	private int textColor;
	private int textColorSelected;
	private boolean touched;
	private float textSize;
	private Rect underlineRect;
	private Rect touchedRect;
	private float underlineHeight;
	/**
	 * Bottom edge of the tab and also its measured height, 2.5 times textSize; a textSize of 20 px
	 * gives 50.
	 */
	private int yBottom;
	private TabListener tablistener;
	private Typeface typeface;

	public interface TabListener {
		public void onTabSelected(TabView tab);

		public void onTabUnselected(TabView tab);
	}

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		tablistener = null;
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		float logicalDensity = metrics.density;

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TabView, 0, 0);

		underlineColor = a.getColor(R.styleable.TabView_tabUnderlineColor, Color.parseColor("#999294"));
		backgroundColor = a.getColor(R.styleable.TabView_tabBackgroundColor, 1);
		text = a.getString(R.styleable.TabView_tabText);
		textColor = a.getColor(R.styleable.TabView_tabTextColor, Color.parseColor("#999294"));
		textColorSelected = a.getColor(R.styleable.TabView_tabSelectedTextColor, Color.parseColor("#999294"));
		selected = a.getBoolean(R.styleable.TabView_tabSelected, false);
		textSize = a.getDimension(R.styleable.TabView_tabTextSize, 10);
		touched = false;
		// The default underline is 5 dp converted to pixels plus 0.5; a density of 2 gives 10.5
		// px.
		underlineHeight = a.getDimension(R.styleable.TabView_tabUnderlineHeight, (float) (5f * logicalDensity + 0.5));
		yBottom = (int) (textSize * 2.5);
		a.recycle();

		init();

		setCustomFont(context, attrs);

		// A click only ever selects. Clicking a tab that is already selected changes nothing,
		// because setSelected ignores an unchanged state.
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setSelected(true);
			}
		});
	}

	private void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		touchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		touchPaint.setStyle(Paint.Style.FILL);
		underlineRect = new Rect();
		touchedRect = new Rect();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawColor(backgroundColor);

		paint.setTextAlign(Paint.Align.CENTER);

		if (selected)
			paint.setColor(textColorSelected);
		else
			paint.setColor(textColor);

		paint.setTextSize(textSize);

		if (typeface != null) {
			paint.setTypeface(typeface);
		}

		if (text != null && paint != null) {
			// The baseline sits at 1.5 times textSize, leaving room below it for the underline;
			// with a textSize of 20 the baseline is at 30 within a 50-pixel height.
			canvas.drawText(text, getWidth() / 2, (int) (textSize * 1.5), paint);
		}

		paint.setStyle(Paint.Style.FILL);

		// While pressed, the whole view is covered in the underline color at alpha 120 of 255,
		// drawn above the text.
		if (touched) {
			touchPaint.setColor(underlineColor);
			touchPaint.setAlpha(120);
			touchedRect.set(0, 0, getWidth(), getHeight());
			canvas.drawRect(touchedRect, touchPaint);
		}

		if (selected) {
			paint.setColor(underlineColor);
			// The underline fills the last underlineHeight pixels above yBottom; with 50 and 10 it
			// spans rows 40 to 50.
			underlineRect.set(0, (int) (yBottom - underlineHeight), getWidth(), yBottom);
			canvas.drawRect(underlineRect, paint);
		}
	}

	/**
	 * Uses one color for the underline and both text states, so selection then shows only through
	 * the underline.
	 */
	public void setColor(int color) {
		this.underlineColor = color;
		this.textColor = color;
		this.textColorSelected = color;
		invalidate();
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthmode = MeasureSpec.getMode(widthMeasureSpec);

		// Width follows the parent's size for EXACTLY and AT_MOST, while height is always yBottom.
		if (widthmode != MeasureSpec.UNSPECIFIED) {
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			setMeasuredDimension(widthSize, yBottom);
		} else {
			setMeasuredDimension(widthMeasureSpec, yBottom);
		}
	}

	@Override
	public void setSelected(boolean selected) {
		// The listener fires only on a real change, so repeated calls with the same value do
		// nothing.
		if (this.selected != selected) {
			this.selected = selected;
			invalidate();
			requestLayout();

			if (tablistener != null) {
				if (selected)
					tablistener.onTabSelected(this);
				else
					tablistener.onTabUnselected(this);
			}
		}
	}

	public void setTabListener(TabListener tablistener) {
		this.tablistener = tablistener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Press state is tracked only for down and up events. Returning super's result keeps
		// normal click handling, which triggers the OnClickListener.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touched = true;
			invalidate();
			requestLayout();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			touched = false;
			invalidate();
			requestLayout();
		}
		return super.onTouchEvent(event);
	}

	public boolean getSelected() {
		return selected;
	}

	private void setCustomFont(Context ctx, AttributeSet attrs) {
		// Reads the font resource id, which is 0 when the attribute is absent.
		TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.TabView);
		int customFont = a.getResourceId(R.styleable.TabView_font, 0);
		setCustomFont(ctx, customFont);
		a.recycle();
	}

	/**
	 * Returns false and keeps the previous typeface when FontManager throws. No invalidate is
	 * requested, so a new typeface shows on the next redraw.
	 */
	public boolean setCustomFont(Context ctx, int asset) {
		Typeface tf = null;
		try {
			tf = FontManager.getFontFromRes(ctx, asset);
		} catch (Exception e) {
			return false;
		}

		typeface = tf;
		return true;
	}

}
