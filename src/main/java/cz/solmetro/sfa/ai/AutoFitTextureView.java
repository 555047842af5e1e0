/*
 * Texture view that, once it has an aspect ratio, measures itself to the largest size of that
 * ratio fitting the offered space. Until then it takes the full size.
 */
package cz.solmetro.sfa.ai;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AutoFitTextureView extends TextureView {
	private int ratioWidth = 0;
	private int ratioHeight = 0;

	public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AutoFitTextureView(Context context) {
		this(context, null);
	}

	public AutoFitTextureView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Only the proportion matters, so (4, 3) and (1600, 1200) behave the same. A zero value turns
	 * fitting off. requestLayout triggers a new measure.
	 */
	public void setAspectRatio(int width, int height) {
		if (width < 0 || height < 0) {
			throw new IllegalArgumentException("Size cannot be negative.");
		}
		ratioWidth = width;
		ratioHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);

		if (0 == ratioWidth || 0 == ratioHeight) {
			setMeasuredDimension(w, h);
		} else {
			// Example: 1080x1920 offered with ratio 3:4 gives 1920*3/4 = 1440. Since 1080 < 1440,
			// width limits, and the height becomes 1080*4/3 = 1440, so the result is 1080x1440.
			if (w < h * ratioWidth / ratioHeight) {
				setMeasuredDimension(w, w * ratioHeight / ratioWidth);
			} else {
				setMeasuredDimension(h * ratioWidth / ratioHeight, h);
			}
		}
	}
}
