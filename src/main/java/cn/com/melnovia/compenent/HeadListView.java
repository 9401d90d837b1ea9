package cn.com.melnovia.compenent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellatro.baby.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView with a pull-to-refresh header (layout refresh_top_item) as its first row. Pulling the
 * list down at its top past the header height and letting go calls OnRefreshListener.onRefresh;
 * onRefreshComplete hides the header again.
 */
public class HeadListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/** Receives every onScroll of the list. */
	public interface MyScollCallBack {
		void callBack(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	/**
	 * DONE hides the header, PULL and RELEASE follow the finger, and REFRESHING keeps the header
	 * shown until onRefreshComplete.
	 */
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	// The header moves half as far as the finger.
	private static final int RATIO = 2;

	private View headView;
	private ProgressBar progressPb;
	private TextView hintTv;
	private TextView timeTv;
	private int headHeight;
	private int state;
	private int firstItem;
	private float startY = -1;
	private OnRefreshListener refreshListener;
	private MyScollCallBack scrollCallBack;

	public HeadListView(Context context) {
		super(context);
		init(context);
	}

	public HeadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HeadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Inflated with the list as parent but not attached, so its layout params fit a list row;
		// addHeaderView attaches it.
		headView = LayoutInflater.from(context).inflate(R.layout.refresh_top_item, this, false);
		progressPb = (ProgressBar) headView.findViewById(R.id.progress);
		hintTv = (TextView) headView.findViewById(R.id.refresh_hint);
		timeTv = (TextView) headView.findViewById(R.id.refresh_time);
		// Measured before any layout so headHeight is known in time to hide the header in
		// setState(DONE).
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		headView.measure(unspecified, unspecified);
		headHeight = headView.getMeasuredHeight();
		addHeaderView(headView, null, false);
		// The list listens to itself so firstItem stays current for onTouchEvent.
		super.setOnScrollListener(this);
		setState(DONE);
	}

	private void setHeadTop(int top) {
		headView.setPadding(headView.getPaddingLeft(), top, headView.getPaddingRight(),
				headView.getPaddingBottom());
	}

	private void setState(int state) {
		this.state = state;
		progressPb.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == REFRESHING) {
			hintTv.setText("正在刷新...");
			setHeadTop(0);
		} else {
			hintTv.setText(state == RELEASE ? R.string.refresh_release_text : R.string.refresh_down_text);
			if (state == DONE) {
				// A negative top padding of a full header height pushes the header out of sight
				// above the list.
				setHeadTop(-headHeight);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull is tracked only when the header row is the first visible item; -1 means no
			// pull is in progress.
			startY = firstItem == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that started lower down begins to pull once the list has scrolled back to the
			// top.
			if (startY < 0 && firstItem == 0) {
				startY = ev.getY();
			}
			if (startY >= 0 && state != REFRESHING) {
				// With headHeight 60 and a 200 px downward drag, top is 200 / 2 - 60 = 40 > 0, so
				// the state becomes RELEASE.
				int top = (int) (ev.getY() - startY) / RATIO - headHeight;
				if (top > -headHeight) {
					setState(top > 0 ? RELEASE : PULL);
					setHeadTop(top);
				} else if (state != DONE) {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Letting go without a listener falls back to DONE instead of staying in REFRESHING.
			if (state == RELEASE && refreshListener != null) {
				setState(REFRESHING);
				refreshListener.onRefresh();
			} else if (state != REFRESHING) {
				setState(DONE);
			}
			startY = -1;
			break;
		}
		// Every event still reaches ListView, so the list scrolls normally under a pull.
		return super.onTouchEvent(ev);
	}

	/**
	 * A screen may bind a click handler to the list by its id (ActCollections); a list takes item
	 * clicks only (AdapterView refuses this listener), so the handler is not attached.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
	}

	/** Hides the header and shows the time of this refresh in it. */
	public void onRefreshComplete() {
		setState(DONE);
		timeTv.setText("最近更新: " + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setOnMyScrollListener(MyScollCallBack scrollCallBack) {
		this.scrollCallBack = scrollCallBack;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The header counts as row 0, so firstItem == 0 means the top of the list is showing.
		firstItem = firstVisibleItem;
		if (scrollCallBack != null) {
			scrollCallBack.callBack(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
