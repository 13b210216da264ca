/*
 * Draws a filled circle of a single colour, centred in the view and as wide as its shorter side.
 * The colour comes from the circleColor XML attribute and can be changed later.
 */
package de.gu.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import de.gu.sistogo.R;

public class CircleView extends View {	
	Paint paint;
	int color;
	
    private RectF circleRect;
    
	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
				
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(
	            attrs,
	            R.styleable.CircleView,
	            0, 0);
		
		// Defaults to 0, a fully transparent colour, when the attribute is not set.
		this.color = typedArray.getColor(R.styleable.CircleView_circleColor, 0);
		typedArray.recycle();
		
		init();
	}
	
	private void init() {
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.paint.setStyle(Paint.Style.FILL);
		this.circleRect = new RectF();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {		
		super.onDraw(canvas);
		
		// The halving is integer division, e.g. a 101x200 view gets radius 50, so odd sizes lose
		// half a pixel.
		float radius = ((getWidth() < getHeight()) ? getWidth() : getHeight()) / 2;
		this.paint.setColor(this.color);
		
		// The rect is reused on every draw instead of allocating one in onDraw; centring it means
		// the spare space on the longer side is split evenly.
		this.circleRect.left = getWidth() / 2 - radius;
		this.circleRect.right = getWidth() / 2 + radius;
		this.circleRect.top = getHeight() / 2 - radius;
		this.circleRect.bottom = getHeight() / 2 + radius;
		canvas.drawOval(circleRect, this.paint);
	}
	
	/**
	 * invalidate schedules a redraw with the new colour.
	 */
	public void setColor(int color) {
		this.color = color;
		this.invalidate();
		this.requestLayout();
	}
}
