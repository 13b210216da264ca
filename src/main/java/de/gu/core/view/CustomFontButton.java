package de.gu.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that takes its typeface from the font attribute, as CustomFontTextView does.
 */
public class CustomFontButton extends Button {

	public CustomFontButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		CustomFontTextView.setCustomFont(this, context, attrs);
	}
}
