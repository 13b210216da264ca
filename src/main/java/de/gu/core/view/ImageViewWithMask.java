/*
 * Clips an ImageView's image to the alpha of a mask bitmap. setImageBitmap remembers each image,
 * and the first draw after both a mask and an image are present builds a masked copy and sets it
 * as the image. That copy then becomes the remembered image, so later draws skip masking until a
 * new image is set.
 */
package de.gu.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewWithMask extends ImageView {

	private Bitmap maskBitmap = null;
	
	private Bitmap mainBitmap = null;
	
	private Bitmap maskedBitmap = null;

	public ImageViewWithMask(Context context) {
		super(context);
	}

	public ImageViewWithMask(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewWithMask(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// mask each image once: setting the result draws again
		if(maskBitmap != null && mainBitmap != maskedBitmap) {
			Canvas newCanvas = new Canvas();

			// When no image has been set, both fields are null and equal, so this branch is
			// skipped.
			Bitmap resultBitmap = Bitmap.createBitmap(this.mainBitmap.getWidth(), this.mainBitmap.getHeight(), Bitmap.Config.ARGB_8888);

			newCanvas.setBitmap(resultBitmap);

			Paint paint = new Paint();
			paint.setFilterBitmap(false);

			// draw the main bitmap
			newCanvas.drawBitmap(this.mainBitmap, 0, 0, paint); 

			// keep only the parts covered by the mask
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			// DST_IN keeps the image only where the mask is opaque, scaled by the mask's alpha;
			// the mask is drawn unscaled at 0,0.
			newCanvas.drawBitmap(maskBitmap, 0, 0, paint);
			paint.setXfermode(null);
			
			maskedBitmap = resultBitmap;
			this.setImageBitmap(resultBitmap);
		}
	}

	public void setMaskBitmap(Bitmap maskBitmap) {
		this.maskBitmap = maskBitmap;
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		// onDraw compares this field with the last masked result to decide whether to mask again.
		this.mainBitmap = bm;
		super.setImageBitmap(bm);
	}
}
