/*
 * Adds a pull-down refresh header and a load-more footer to a ListView. onTouchEvent turns
 * downward drags at the top of the list into header height through setVisibleHeight; on release it
 * either starts a refresh, telling the listener, or lets resetHeaderHeight and scrollStep animate
 * the height back. refreshing and loading keep a second refresh or load from starting before
 * stopRefresh or stopLoadMore. The listener is called without a null check, so
 * setXListViewListener must come before any pull or load can start.
 */
package com.galnevo.galnevo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.galnevo.galnevo.R;

/**
 * ListView with pull to refresh and load more. Row 0 is the header (R.layout.xlistview_header):
 * pulled down past its height and released, it refreshes; so item positions start at 1. The last
 * row is the footer (R.layout.xlistview_footer): while loading more is enabled, a click on it or a
 * scroll to the end of the list loads more.
 */
public class XListView extends ListView {

	/** Told of a pull to refresh and of a load more. */
	public interface XListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Header states, each with its own arrow, progress bar and hint, applied by setHeaderState.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;
	/** The header grows by the finger's move divided by this, so the pull feels heavy. */
	private static final float OFFSET_RATIO = 1.8f;
	private static final int SCROLL_DURATION = 400;

	private XListViewListener listener;
	private Scroller scroller;
	/**
	 * Raw y of the last event, -1 between gestures; raw screen coordinates keep the delta steady
	 * while the list moves under the finger.
	 */
	private float lastY = -1;
	/** Whether the finger last moved up, so that reaching the end came from the user. */
	private boolean movedUp;

	private View headerContainer;
	private View headerArrow;
	private View headerProgressBar;
	private TextView headerHint;
	private TextView headerTime;
	/**
	 * Pulling past this height arms the refresh, and a refresh holds the header at it.
	 */
	private int headerHeight;
	private int headerState = STATE_NORMAL;
	/**
	 * Set from a release past headerHeight until stopRefresh; blocks a second refresh and any load
	 * more.
	 */
	private boolean refreshing;

	private View footerView;
	private View footerContent;
	private View footerProgressBar;
	private TextView footerHint;
	private boolean footerAdded;
	private boolean loadEnabled;
	/**
	 * Set by startLoadMore until stopLoadMore; a click or a scroll to the end starts nothing
	 * meanwhile.
	 */
	private boolean loading;

	/** Moves the header's height one step along the scroller, after a release. */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				// The scroller runs on y only, from the current height to the target, so its y is
				// the height.
				setVisibleHeight(scroller.getCurrY());
				postDelayed(this, 16);
			}
		}
	};

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		LayoutInflater inflater = LayoutInflater.from(context);

		// A ListView row of height 0 is measured as wrap_content, so the row wraps a container whose
		// height is the part of the header shown.
		LinearLayout headerView = new LinearLayout(context);
		headerContainer = inflater.inflate(R.layout.xlistview_header, null);
		headerView.addView(headerContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		View headerContent = headerContainer.findViewById(R.id.xlistview_header_content);
		// Taken as the pull threshold, so the content needs a fixed height in its layout.
		headerHeight = headerContent.getLayoutParams().height;
		headerArrow = headerContainer.findViewById(R.id.xlistview_header_arrow);
		headerProgressBar = headerContainer.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) headerContainer.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) headerContainer.findViewById(R.id.xlistview_header_time);
		// The header row can't be selected and carries no data.
		addHeaderView(headerView, null, false);

		footerView = inflater.inflate(R.layout.xlistview_footer, null);
		// AbsListView params, as a list row needs.
		footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		footerContent = footerView.findViewById(R.id.xlistview_footer_content);
		footerProgressBar = footerView.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);

		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when scrolling stops at the last row after an upward move, with
				// no load or refresh running; the last row is the footer, at index getCount() - 1.
				if (scrollState == SCROLL_STATE_IDLE && movedUp && loadEnabled && !loading && !refreshing
						&& getLastVisiblePosition() == getCount() - 1) {
					startLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, before the first adapter, so it stays the last row.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(XListViewListener listener) {
		this.listener = listener;
	}

	/** Shows the footer and lets a click on it, or a scroll to the end, load more; or hides it. */
	public void setPullLoadEnable(boolean enable) {
		loadEnabled = enable;
		if (enable) {
			// Enabling clears a load left running and shows the hint again.
			loading = false;
			footerContent.setVisibility(View.VISIBLE);
			resetFooter();
			footerView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!loading) {
						startLoadMore();
					}
				}
			});
		} else {
			// Disabling hides the footer's content but keeps its row; with loadEnabled false the
			// scroll listener starts no load either.
			footerContent.setVisibility(View.GONE);
			footerView.setOnClickListener(null);
		}
	}

	/** Ends a refresh: the header goes back up. */
	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/** Ends a load more. */
	public void stopLoadMore() {
		if (loading) {
			loading = false;
			resetFooter();
		}
	}

	/** Gives the footer back its hint, without the progress. */
	public void resetFooter() {
		footerProgressBar.setVisibility(View.INVISIBLE);
		footerHint.setVisibility(View.VISIBLE);
	}

	/** The text after "上次更新时间：" in the header. */
	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				// A touch stops the header's animation where it is, so the finger takes it on from
				// there.
				scroller.forceFinished(true);
				removeCallbacks(scrollStep);
				break;
			case MotionEvent.ACTION_MOVE:
				// With no down seen since the last release, this move only sets the start point
				// and its delta is 0.
				if (lastY == -1) {
					lastY = ev.getRawY();
				}
				float deltaY = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				movedUp = deltaY < 0;
				// The header grows or shrinks only while row 0 is on screen and the header is open
				// or the finger moves down; e.g. a 90 px downward move adds 90 / 1.8 = 50 px.
				if (getFirstVisiblePosition() == 0 && (getVisibleHeight() > 0 || deltaY > 0)) {
					setVisibleHeight((int) (getVisibleHeight() + deltaY / OFFSET_RATIO));
					if (!refreshing) {
						// READY past headerHeight, NORMAL below it; a running refresh keeps its
						// state.
						setHeaderState(getVisibleHeight() > headerHeight ? STATE_READY : STATE_NORMAL);
					}
					// Keeps the growing header at the top instead of scrolling the list.
					setSelection(0);
				}
				break;
			// Any other action, up and cancel included, ends the pull.
			default:
				lastY = -1;
				if (getFirstVisiblePosition() == 0) {
					// Released past full height starts a refresh; resetHeaderHeight then scrolls
					// the header to full height, or shut when no refresh runs.
					if (!refreshing && getVisibleHeight() > headerHeight) {
						refreshing = true;
						setHeaderState(STATE_REFRESHING);
						listener.onRefresh();
					}
					resetHeaderHeight();
				}
				break;
		}
		// The list still handles every event, so it scrolls and clicks as usual.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// The footer's hint gives way to its progress until stopLoadMore.
		loading = true;
		footerHint.setVisibility(View.INVISIBLE);
		footerProgressBar.setVisibility(View.VISIBLE);
		listener.onLoadMore();
	}

	private int getVisibleHeight() {
		return headerContainer.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
		// Heights below 0 become 0, so dragging up past shut leaves the header closed.
		lp.height = Math.max(height, 0);
		headerContainer.setLayoutParams(lp);
	}

	/** Scrolls the header back: shut, or to its full height while refreshing. */
	private void resetHeaderHeight() {
		int height = getVisibleHeight();
		int target = refreshing ? headerHeight : 0;
		// Nothing to do when shut, or while refreshing at or below full height; e.g. refreshing at
		// 180 with headerHeight 120 scrolls back by 60.
		if (height == 0 || (refreshing && height <= headerHeight)) {
			return;
		}
		scroller.startScroll(0, height, 0, target - height, SCROLL_DURATION);
		removeCallbacks(scrollStep);
		post(scrollStep);
	}

	private void setHeaderState(int state) {
		// Repeated states are skipped, so the views change only on a real transition.
		if (state == headerState) {
			return;
		}
		headerArrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		headerProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		// The arrow turns half round in READY.
		headerArrow.setRotation(state == STATE_READY ? 180 : 0);
		if (state == STATE_NORMAL) {
			headerHint.setText(R.string.xlistview_header_hint_normal);
		} else if (state == STATE_READY) {
			headerHint.setText(R.string.xlistview_header_hint_ready);
		} else {
			headerHint.setText(R.string.xlistview_header_hint_loading);
		}
		headerState = state;
	}
}
