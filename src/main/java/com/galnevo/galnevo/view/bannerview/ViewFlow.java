/*
 * Pages adapter views side by side, each one flow wide, and moves between them by a swipe, a fling
 * or a repeating timer. loadViews rebuilds the children as the window of positions around
 * currentPosition, and keeps firstPosition, currentChild and the scroll offset in step: child i
 * sits at x = i × width, so scrolling to currentChild × width shows the current page. A swipe or
 * the timer calls snapToChild, which starts the Scroller and posts scrollStep. Only when that
 * scroll ends does currentPosition move, the window get rebuilt and the indicator hear of it.
 * setSelection and setAdapter drop any running scroll and rebuild from scratch.
 */
package com.galnevo.galnevo.view.bannerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.galnevo.galnevo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages its adapter's views horizontally, one screen each, moved by a swipe or by the flow timer.
 * Only the views within the side buffer on each side of the current one are children. A looping
 * adapter (count Integer.MAX_VALUE, like NoticePicAdapter's) repeats over as many pages as the side
 * buffer, which the home screen sets to the number of notices.
 */
public class ViewFlow extends AdapterView<Adapter> {

	/** Told of the page shown and of the scrolling, to draw the page dots. */
	public interface FlowIndicator {
		void setViewFlow(ViewFlow view);

		void onSwitched(View view, int position);

		void onScrolled(int h, int v, int oldh, int oldv);
	}

	/**
	 * Pixels per second above which a released swipe goes to the neighbouring page whatever the
	 * offset; it is compared with the tracker's velocity, computed per 1000 ms.
	 */
	private static final int SNAP_VELOCITY = 1000;
	private static final int SCROLL_DURATION = 400;
	/**
	 * Marks nextChild when no snap is pending, so scrollStep does nothing at the scroller's end.
	 */
	private static final int INVALID_SCREEN = -1;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private int maximumVelocity;
	/**
	 * Set once a touch is taken as a horizontal drag of this flow; while set,
	 * onInterceptTouchEvent claims the events and onLayout leaves the scroll offset alone.
	 */
	private boolean swiping;
	/**
	 * Where the touch went down, measured against the slop in startSwipeIfNeeded; lastMotionX is
	 * the last x already applied to the scroll.
	 */
	private float downX;
	private float downY;
	private float lastMotionX;

	private Adapter adapter;
	private int sideBuffer;
	/** Adapter position of the first child. */
	private int firstPosition;
	/** Adapter position shown, and its child index. */
	private int currentPosition;
	private int currentChild;
	/** Child index being scrolled to. */
	private int nextChild = INVALID_SCREEN;

	private FlowIndicator indicator;
	private ViewGroup viewGroup;
	private long timeSpan = 3000;
	/**
	 * Set by startFlow and cleared by stopFlow; endTouch reads it to restart the timer that a
	 * touch removed.
	 */
	private boolean flowing;

	/** Moves one step along the scroller; at its end, the page scrolled to becomes the current one. */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			// Each frame, about 16 ms apart, scrolls to the scroller's current x until the scroll
			// ends.
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), 0);
				postDelayed(this, 16);
			} else if (nextChild != INVALID_SCREEN) {
				// The page count moved; e.g. with sideBuffer 2, currentChild 2 and nextChild 3,
				// currentPosition grows by one and the rebuilt window puts currentChild back at 2,
				// unless the window is clipped at position 0.
				int moved = nextChild - currentChild;
				nextChild = INVALID_SCREEN;
				if (moved != 0) {
					currentPosition += moved;
					// False keeps the views of positions still in the window, so the page on
					// screen is not bound again.
					loadViews(false);
					if (indicator != null) {
						indicator.onSwitched(getSelectedView(), currentPosition);
					}
				}
			}
		}
	};

	/** Advances one page every time span. */
	private final Runnable flowStep = new Runnable() {
		@Override
		public void run() {
			// Moves only with more than one page and a child to the right; otherwise, e.g. at the
			// last position of a finite adapter, it just waits another time span.
			if (getViewsCount() > 1 && currentChild + 1 < getChildCount()) {
				snapToChild(currentChild + 1);
			}
			// Reposts itself, so the flow runs until stopFlow or a touch removes it.
			postDelayed(this, timeSpan);
		}
	};

	public ViewFlow(Context context) {
		super(context);
		// Without attributes the side buffer is 2.
		init(context, 2);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		init(context, a.getInt(R.styleable.ViewFlow_sidebuffer, 2));
		a.recycle();
	}

	private void init(Context context, int sideBuffer) {
		this.sideBuffer = sideBuffer;
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		// touchSlop is the move needed before a drag counts; maximumVelocity caps the fling speed
		// read in onTouchEvent.
		touchSlop = configuration.getScaledTouchSlop();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/** The views kept on each side of the current one; for a looping adapter, its page count. */
	public void setSideBuffer(int sideBuffer) {
		this.sideBuffer = sideBuffer;
	}

	/** The list this flow sits in, kept from taking the flow's swipes. */
	public void setViewGroup(ViewGroup viewGroup) {
		this.viewGroup = viewGroup;
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		indicator = flowIndicator;
		// The indicator is handed this flow; flowIndicator must not be null.
		indicator.setViewFlow(this);
	}

	/** Milliseconds each page stays while the flow runs. */
	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void startFlow() {
		flowing = true;
		// Removing first keeps a single pending step, so calling startFlow twice does not double
		// the pace.
		removeCallbacks(flowStep);
		postDelayed(flowStep, timeSpan);
	}

	public void stopFlow() {
		flowing = false;
		removeCallbacks(flowStep);
	}

	/** The number of pages: the adapter's count, or the side buffer for a looping adapter. */
	public int getViewsCount() {
		if (adapter == null) {
			return 0;
		}
		// E.g. a looping adapter with sideBuffer 5 reports 5 pages; an empty adapter reports 0,
		// for which loadViews adds no children.
		return adapter.getCount() == Integer.MAX_VALUE ? sideBuffer : adapter.getCount();
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		// The old adapter's views are not handed to the new one.
		removeAllViewsInLayout();
		setSelection(0);
	}

	@Override
	public View getSelectedView() {
		return currentChild < getChildCount() ? getChildAt(currentChild) : null;
	}

	@Override
	public void setSelection(int position) {
		// A running snap is dropped before the position moves, so scrollStep can't add its page
		// change to the new position.
		scroller.forceFinished(true);
		removeCallbacks(scrollStep);
		nextChild = INVALID_SCREEN;
		currentPosition = position;
		// True makes the adapter bind every child again, since the position may jump anywhere.
		loadViews(true);
		if (indicator != null) {
			indicator.onSwitched(getSelectedView(), currentPosition);
		}
	}

	/**
	 * Makes the children the views of the side buffer around the current position. Views of
	 * positions still in range are kept as they are unless rebind is set; the others are given to
	 * the adapter again as convert views.
	 */
	private void loadViews(boolean rebind) {
		// Children before removal; index plus oldFirst is the position each one showed.
		List<View> old = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			old.add(getChildAt(i));
		}
		int oldFirst = firstPosition;
		removeAllViewsInLayout();
		if (getViewsCount() == 0) {
			currentChild = 0;
			requestLayout();
			return;
		}
		// The window runs sideBuffer positions either side, clipped at 0 and at the adapter's last
		// position; the long math keeps currentPosition + sideBuffer from overflowing when the
		// count is Integer.MAX_VALUE. E.g. position 1, buffer 2, count 10 gives first 0, last 3,
		// four children and currentChild 1.
		int first = Math.max(0, currentPosition - sideBuffer);
		int last = (int) Math.min(adapter.getCount() - 1L, (long) currentPosition + sideBuffer);
		View[] views = new View[last - first + 1];
		if (!rebind) {
			// Moves each old view whose position is still in the window into its slot and leaves
			// null in old, so it is not reused as a convert view; e.g. oldFirst 0, first 1 and
			// three old views keep the views of positions 1 and 2.
			for (int p = Math.max(first, oldFirst); p <= last && p - oldFirst < old.size(); p++) {
				views[p - first] = old.set(p - oldFirst, null);
			}
		}
		List<View> convertViews = new ArrayList<View>();
		for (View view : old) {
			if (view != null) {
				convertViews.add(view);
			}
		}
		// Empty slots are filled by the adapter, each taking the next leftover view as its convert
		// view, or null when none are left.
		for (int i = 0; i < views.length; i++) {
			if (views[i] == null) {
				View convertView = convertViews.isEmpty() ? null : convertViews.remove(0);
				views[i] = adapter.getView(first + i, convertView, this);
			}
			LayoutParams lp = views[i].getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			// True keeps each add from requesting a layout; the single requestLayout at the end
			// covers them all.
			addViewInLayout(views[i], -1, lp, true);
		}
		firstPosition = first;
		currentChild = currentPosition - first;
		// The children have shifted, so the current page is put back on screen at once; before the
		// first layout the width is 0 and onLayout does this instead.
		scrollTo(currentChild * getWidth(), 0);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each child gets exactly the flow's width; the height is the tallest child's, unless the
		// parent fixes it.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec,
					getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
			height = Math.max(height, child.getMeasuredHeight());
		}
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Re-aligns the scroll to the current page after a size change, but not during a drag or a
		// snap, which would make the page jump.
		if (!swiping && scroller.isFinished()) {
			scrollTo(currentChild * width, 0);
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (indicator != null) {
			// Every scroll offset, from drags and snaps alike, reaches the indicator.
			indicator.onScrolled(h, v, oldh, oldv);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastMotionX = ev.getX();
				downY = ev.getY();
				// A touch during a scroll takes over that scroll.
				swiping = !scroller.isFinished();
				// The timer is off for the length of the touch; endTouch starts it again.
				removeCallbacks(flowStep);
				break;
			case MotionEvent.ACTION_MOVE:
				startSwipeIfNeeded(ev);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				endTouch();
				break;
		}
		// Once swiping, the rest of the gesture goes to onTouchEvent instead of the page under the
		// finger.
		return swiping;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// One tracker per gesture, recycled when the gesture ends.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A new touch stops a snap where it is; the snap on release then sets nextChild
				// afresh.
				scroller.forceFinished(true);
				removeCallbacks(scrollStep);
				removeCallbacks(flowStep);
				downX = lastMotionX = ev.getX();
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				startSwipeIfNeeded(ev);
				if (swiping) {
					// Moves the page by the finger's travel since the last event: a finger going
					// from x 300 to 260 scrolls 40 px right, clamped between the first and the
					// last child.
					int dx = (int) (lastMotionX - ev.getX());
					lastMotionX = ev.getX();
					int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
					scrollTo(Math.max(0, Math.min(maxX, getScrollX() + dx)), 0);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Pixels per second, at most maximumVelocity; positive means the finger moved
				// right.
				velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
				int velocityX = (int) velocityTracker.getXVelocity();
				velocityTracker.recycle();
				velocityTracker = null;
				// A fast fling right goes back one page and a fast fling left forward one, where
				// there is a page; ACTION_CANCEL never flings.
				if (swiping && ev.getAction() == MotionEvent.ACTION_UP && velocityX > SNAP_VELOCITY && currentChild > 0) {
					snapToChild(currentChild - 1);
				} else if (swiping && ev.getAction() == MotionEvent.ACTION_UP && velocityX < -SNAP_VELOCITY
						&& currentChild < getChildCount() - 1) {
					snapToChild(currentChild + 1);
				} else if (getWidth() > 0) {
					snapToChild((getScrollX() + getWidth() / 2) / getWidth());
				}
				endTouch();
				break;
		}
		return true;
	}

	/** A move wider than the touch slop, and more across than down, is a swipe of this flow. */
	private void startSwipeIfNeeded(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		if (!swiping && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
			swiping = true;
			// lastMotionX restarts here, so the page doesn't jump by the slop already travelled.
			lastMotionX = ev.getX();
			// The list around the flow may not then take the rest of the gesture as a vertical
			// scroll.
			disallowParentIntercept(true);
		}
	}

	private void endTouch() {
		if (swiping) {
			swiping = false;
			disallowParentIntercept(false);
		}
		if (flowing) {
			// After a touch the timer waits a full time span again.
			removeCallbacks(flowStep);
			postDelayed(flowStep, timeSpan);
		}
	}

	private void disallowParentIntercept(boolean disallow) {
		// A set view group takes the request in place of the direct parent.
		ViewParent parent = viewGroup != null ? viewGroup : getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(disallow);
		}
	}

	private void snapToChild(int child) {
		// The page that becomes current when scrollStep sees the scroller end.
		nextChild = child;
		int dx = child * getWidth() - getScrollX();
		// A zero distance takes zero time, so the first scrollStep ends the scroll and still
		// applies any page change, as when a drag stops exactly on the next page.
		scroller.startScroll(getScrollX(), 0, dx, 0, dx == 0 ? 0 : SCROLL_DURATION);
		removeCallbacks(scrollStep);
		post(scrollStep);
	}
}
