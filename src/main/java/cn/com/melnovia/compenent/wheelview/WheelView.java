package cn.com.melnovia.compenent.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker: shows visibleItems rows of its adapter around the current item, which
 * sits in the middle between two lines. Dragging moves the current item one row per row height.
 */
public class WheelView extends View {

	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	/**
	 * Rows shown at once; it sets the measured height and how many rows onDraw draws.
	 */
	private int visibleItems = 5;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastY;
	private float dragOffset;

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		// A shorter list keeps the current index inside it, without telling the listeners.
		if (currentItem >= getCount()) {
			currentItem = Math.max(0, getCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public ArrayWheelAdapter<?> getAdapter() {
		return adapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	/** Moves to index and tells the listeners if it changed; an index outside the items is ignored. */
	public void setCurrentItem(int index) {
		// Setting the same index again tells no listener.
		if (index < 0 || index >= getCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int getItemHeight() {
		// A row is twice the text height: 18sp at density 3 is 54 px of text in a 108 px row.
		return (int) (paint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float width = 0;
		for (int i = 0; i < getCount(); i++) {
			width = Math.max(width, paint.measureText(adapter.getItem(i)));
		}
		// The width is the widest item plus one row height of margin; the height fits visibleItems
		// rows.
		setMeasuredDimension(resolveSize((int) width + getItemHeight(), widthMeasureSpec),
				resolveSize(getItemHeight() * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = getItemHeight();
		float centerY = getHeight() / 2f;
		paint.setColor(Color.GRAY);
		canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, paint);
		canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, paint);
		// ascent is negative, so this puts the text's vertical middle on centerY.
		float textY = centerY - (paint.descent() + paint.ascent()) / 2;
		// One extra row is drawn at each end so rows sliding in during a drag appear; with 5
		// visible rows, i runs from -3 to 3.
		for (int i = -(visibleItems / 2 + 1); i <= visibleItems / 2 + 1; i++) {
			int index = currentItem + i;
			if (index >= 0 && index < getCount()) {
				paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
				canvas.drawText(adapter.getItem(index), getWidth() / 2f, textY + i * h + dragOffset, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int h = getItemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Keeps a scrolling parent from taking the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			dragOffset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down brings earlier items to the middle, dragging up later ones.
			while (dragOffset > h / 2f && currentItem > 0) {
				dragOffset -= h;
				setCurrentItem(currentItem - 1);
			}
			while (dragOffset < -h / 2f && currentItem < getCount() - 1) {
				dragOffset += h;
				setCurrentItem(currentItem + 1);
			}
			// At the first or last item the drag stops half a row beyond it.
			dragOffset = Math.max(-h / 2f, Math.min(h / 2f, dragOffset));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Letting go snaps the current row back between the lines.
			dragOffset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
