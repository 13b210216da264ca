package de.gu.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import de.gu.core.util.FontManager;
import de.gu.sistogo.R;

/**
 * TextView that takes its typeface from the font attribute, as TabView does.
 */
public class CustomFontTextView extends TextView {

	public CustomFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(this, context, attrs);
	}

	static void setCustomFont(TextView view, Context ctx, AttributeSet attrs) {
		TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
		int customFont = a.getResourceId(R.styleable.CustomFontTextView_font, 0);
		a.recycle();
		try {
			view.setTypeface(FontManager.getFontFromRes(ctx, customFont));
		} catch (Exception e) {
			// no font: the default typeface stays
		}
	}
}
