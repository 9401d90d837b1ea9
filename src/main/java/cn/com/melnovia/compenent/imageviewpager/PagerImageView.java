package cn.com.melnovia.compenent.imageviewpager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A page of the image pager: the picture starts fitted and centred in the screen, can be zoomed
 * with two fingers (up to four times) and dragged while zoomed.
 */
public class PagerImageView extends ImageView {

	private static final float MAX_ZOOM = 4;

	private Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	private int screenWidth;
	private int screenHeight;
	private Bitmap bitmap;
	private float minScale = 1;
	private float lastX, lastY;
	private boolean dragging;

	public PagerImageView(Context context) {
		super(context);
		init(context);
	}

	public PagerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PagerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// setImageMatrix only takes effect with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						// This keeps the scale within minScale..4 * minScale. With minScale 0.5,
						// scale 1.8 and a gesture factor of 1.5, the 2.7 is capped to 2.0, so
						// factor = 2.0 / 1.8 ≈ 1.11.
						float factor = Math.max(minScale, Math.min(minScale * MAX_ZOOM,
								scale * detector.getScaleFactor())) / scale;
						matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						setImageMatrix(matrix);
						return true;
					}
				});
	}

	/** Sets the picture and the screen size it is fitted to by setInit. */
	public void setScreenSize(Context context, int screenWidth, int screenHeight, Bitmap bitmap) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.bitmap = bitmap;
		setImageBitmap(bitmap);
	}

	/** Fits the whole picture into the screen, centred. */
	public void setInit() {
		// This needs setScreenSize first, because it reads bitmap. A 2160x1080 picture on a
		// 1080x1920 screen gives min(0.5, 1.78) = 0.5, is drawn 1080x540 and is shifted down by
		// 690.
		minScale = Math.min((float) screenWidth / bitmap.getWidth(),
				(float) screenHeight / bitmap.getHeight());
		matrix.setScale(minScale, minScale);
		matrix.postTranslate((screenWidth - bitmap.getWidth() * minScale) / 2,
				(screenHeight - bitmap.getHeight() * minScale) / 2);
		setImageMatrix(matrix);
	}

	private float getScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		// The matrix only ever gets scale and translate, so MSCALE_X is the zoom.
		return values[Matrix.MSCALE_X];
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// The 1% margin keeps rounding after pinching back to the fitted size from counting as
		// zoomed.
		boolean zoomed = getScale() > minScale * 1.01f;
		int count = event.getPointerCount();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			dragging = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a one-finger move that followed a one-finger event drags, so lifting one of
			// two fingers does not make the picture jump.
			if (zoomed && dragging && count == 1) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(matrix);
			}
			dragging = count == 1;
			break;
		case MotionEvent.ACTION_UP:
			// Lifting the finger when not zoomed snaps the picture back to exactly minScale,
			// centred.
			if (!zoomed && bitmap != null) {
				setInit();
			}
			break;
		}
		// Updated on every event so the next move measures from the last position.
		lastX = event.getX();
		lastY = event.getY();
		// While zoomed or pinched the pager must not take the gesture as a page swipe.
		getParent().requestDisallowInterceptTouchEvent(zoomed || count > 1);
		return true;
	}
}
