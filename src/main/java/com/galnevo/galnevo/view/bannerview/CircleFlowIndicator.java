/*
 * Draws a row of page dots for a ViewFlow handed to it through setViewFlow, and redraws when the
 * flow reports a page switch. The dot count is read from the flow on every measure and draw, so
 * nothing shows until a flow is set or while it has no views. When fadeOut_b is above zero, every
 * switch or scroll brings the dots back to full opacity and restarts a timer. When the timer ends,
 * a 500 ms animation fades them out.
 */
package com.galnevo.galnevo.view.bannerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galnevo.galnevo.R;

/**
 * One circle per page of a ViewFlow, the current page's drawn over its own. With fadeOut_b set,
 * it fades out that many milliseconds after the flow stops moving.
 */
public class CircleFlowIndicator extends View implements ViewFlow.FlowIndicator {

	/**
	 * Values of the activeType_b and inactiveType_b attributes. Any value other than STYLE_STROKE
	 * draws filled dots.
	 */
	private static final int STYLE_STROKE = 0;
	private static final int STYLE_FILL = 1;

	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private float activeRadius;
	private float separation;
	private boolean centered;
	private int fadeOut;

	private ViewFlow viewFlow;
	private int position;

	private final Runnable fade = new Runnable() {
		@Override
		public void run() {
			animate().alpha(0f).setDuration(500);
		}
	};

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		activePaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_activeColor_b, 0xFFFFFFFF));
		activePaint.setStyle(a.getInt(R.styleable.CircleFlowIndicator_activeType_b, STYLE_FILL) == STYLE_STROKE
				? Paint.Style.STROKE : Paint.Style.FILL);
		inactivePaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_inactiveColor_b, 0x88FFFFFF));
		inactivePaint.setStyle(a.getInt(R.styleable.CircleFlowIndicator_inactiveType_b, STYLE_FILL) == STYLE_STROKE
				? Paint.Style.STROKE : Paint.Style.FILL);
		radius = a.getDimension(R.styleable.CircleFlowIndicator_radius_b, 3 * density);
		activeRadius = a.getDimension(R.styleable.CircleFlowIndicator_activeRadius_b, radius);
		// Separation is measured centre to centre and defaults to four radii, so 3 dp dots sit 12
		// dp apart with 6 dp gaps between them.
		separation = a.getDimension(R.styleable.CircleFlowIndicator_circleSeparation_b, 4 * radius);
		centered = a.getBoolean(R.styleable.CircleFlowIndicator_centered_b, true);
		fadeOut = a.getInt(R.styleable.CircleFlowIndicator_fadeOut_b, 0);
		a.recycle();
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		// The dot count depends on the flow, so the size is measured again.
		requestLayout();
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		this.position = position;
		show();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		show();
	}

	/** Shows the circles again and starts the wait before they fade. */
	private void show() {
		if (fadeOut > 0) {
			// Both the pending fade and a fade already running are cancelled before full opacity
			// is restored, so repeated scrolls keep the dots visible.
			removeCallbacks(fade);
			animate().cancel();
			setAlpha(1f);
			postDelayed(fade, fadeOut);
		}
	}

	private int getCount() {
		return viewFlow == null ? 0 : viewFlow.getViewsCount();
	}

	private float getContentWidth(int count) {
		// The width runs from the first dot's left edge to the last dot's right edge and uses the
		// larger radius, so the current dot fits at either end. For example, 5 dots with
		// separation 12 and radius 3 give 4*12 + 6 = 54.
		return count == 0 ? 0 : (count - 1) * separation + 2 * Math.max(radius, activeRadius);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		float maxRadius = Math.max(radius, activeRadius);
		// When centered is set, padding is ignored and the row is centred in the whole width.
		float left = centered ? (getWidth() - getContentWidth(count)) / 2 : getPaddingLeft();
		float cx = left + maxRadius;
		float cy = getPaddingTop() + maxRadius;
		for (int i = 0; i < count; i++) {
			// All inactive dots are drawn first, and the current dot is then drawn on top of its
			// own slot.
			canvas.drawCircle(cx + i * separation, cy, radius, inactivePaint);
		}
		// position % count keeps the current dot inside the row when position is past the count:
		// position 7 with 5 views marks the third dot.
		canvas.drawCircle(cx + (position % count) * separation, cy, activeRadius, activePaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) Math.ceil(getContentWidth(getCount())) + getPaddingLeft() + getPaddingRight();
		// The height fits the larger of the two diameters plus the vertical padding.
		int height = (int) Math.ceil(2 * Math.max(radius, activeRadius)) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
}
