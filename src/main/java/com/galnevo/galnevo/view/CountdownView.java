/*
 * Counts down on the main thread by re-posting a Runnable. The time left is read from
 * SystemClock.elapsedRealtime on each tick, so a late tick never makes the count drift. Each tick
 * recomputes remaining, rebuilds the number and suffix pairs with getFields, requests a new layout
 * only when the total text length changes, and then redraws. onMeasure and onDraw use the same
 * getFields and width helpers, so the measured and drawn widths agree. Styling is read once from
 * attributes in the constructor, and a countdown runs from startCountdown until it reaches zero.
 */
package com.galnevo.galnevo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.util.DateUtils;

/**
 * Counts down from startCountdown's milliseconds and draws the time left as fields (days, hours,
 * minutes, seconds, hundredths of a second, as the isShow* attributes choose), each on its own
 * background unless isHideTimeBackground, followed by its suffix. A field left out is carried
 * into the next one, e.g. without days the hours run past 24. Tells its listeners when five
 * minutes are left and at the end.
 */
public class CountdownView extends View {

	/** Told once when five minutes are left. */
	public interface OnCountdownFiveMinListener {
		void onCountdownFiveMin();
	}

	/** Told once when the countdown reaches zero. */
	public interface OnCountdownEndListener {
		void onCountdownEnd();
	}

	/**
	 * Five minutes in milliseconds, which is 300000.
	 */
	private static final long FIVE_MIN = 5 * 60 * 1000;
	/**
	 * Values of suffixGravity. Any other value, including the default 1, centres the suffix
	 * vertically against the numbers.
	 */
	private static final int GRAVITY_TOP = 0;
	private static final int GRAVITY_BOTTOM = 2;

	private final Paint timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint suffixPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bgRect = new RectF();
	private final float bgRadius;
	private final boolean showLine;
	private final boolean hideBg;
	private final boolean showDay;
	private final boolean showHour;
	private final boolean showMinute;
	private final boolean showMillisecond;
	private final String suffixDay;
	private final String suffixHour;
	private final String suffixMinute;
	private final String suffixSecond;
	private final String suffixMillisecond;
	private final int suffixGravity;
	/** Space around a number inside its background, and before and after a suffix. */
	private final float padding;

	/**
	 * The handler uses the main looper, so ticks, listener calls and invalidate all run on the UI
	 * thread whichever thread calls startCountdown.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The deadline is on the elapsedRealtime clock, which does not jump when the user changes the
	 * wall-clock time.
	 */
	private long endTime;
	private long remaining;
	/** The length of the text drawn, which changes the width. */
	private int textLength;
	private boolean running;
	/**
	 * Set true at the start when less than five minutes are left, so a countdown begun at 3
	 * minutes never calls the five-minute listener.
	 */
	private boolean fiveMinTold;
	private OnCountdownFiveMinListener fiveMinListener;
	private OnCountdownEndListener endListener;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			update();
		}
	};

	public CountdownView(Context context) {
		this(context, null);
	}

	public CountdownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		float scaled = getResources().getDisplayMetrics().scaledDensity;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CountdownView);
		bgPaint.setColor(a.getColor(R.styleable.CountdownView_timeBgColor, 0xFF444444));
		bgRadius = a.getDimension(R.styleable.CountdownView_timeBgRadius, 0);
		showLine = a.getBoolean(R.styleable.CountdownView_isShowTimeBgDivisionLine, false);
		linePaint.setColor(a.getColor(R.styleable.CountdownView_timeBgDivisionLineColor, 0xFF303030));
		// The line is at least 1 px, and half a dp on denser screens: a density of 3 gives 1.5 px.
		linePaint.setStrokeWidth(Math.max(1, density / 2));
		timePaint.setTextSize(a.getDimension(R.styleable.CountdownView_timeTextSize, 12 * scaled));
		suffixPaint.setTextSize(a.getDimension(R.styleable.CountdownView_suffixTextSize, 12 * scaled));
		timePaint.setColor(a.getColor(R.styleable.CountdownView_timeTextColor, 0xFF000000));
		suffixPaint.setColor(a.getColor(R.styleable.CountdownView_suffixTextColor, 0xFF000000));
		// Backgrounds are hidden by default, and padding is then 0, so numbers and suffixes sit
		// close together.
		hideBg = a.getBoolean(R.styleable.CountdownView_isHideTimeBackground, true);
		showDay = a.getBoolean(R.styleable.CountdownView_isShowDay, false);
		showHour = a.getBoolean(R.styleable.CountdownView_isShowHour, true);
		showMinute = a.getBoolean(R.styleable.CountdownView_isShowMinute, true);
		showMillisecond = a.getBoolean(R.styleable.CountdownView_isShowMillisecond, false);
		String suffix = a.getString(R.styleable.CountdownView_suffix);
		if (suffix == null) {
			suffix = ":";
		}
		suffixDay = orDefault(a.getString(R.styleable.CountdownView_suffixDay), suffix);
		suffixHour = orDefault(a.getString(R.styleable.CountdownView_suffixHour), suffix);
		suffixMinute = orDefault(a.getString(R.styleable.CountdownView_suffixMinute), suffix);
		// Seconds take the shared suffix only when hundredths follow; otherwise the last field has
		// no trailing text. For example, the default attributes draw 01:05:09.
		suffixSecond = orDefault(a.getString(R.styleable.CountdownView_suffixSecond), showMillisecond ? suffix : "");
		suffixMillisecond = orDefault(a.getString(R.styleable.CountdownView_suffixMillisecond), "");
		suffixGravity = a.getInt(R.styleable.CountdownView_suffixGravity, 1);
		a.recycle();
		timePaint.setTextAlign(Paint.Align.CENTER);
		padding = hideBg ? 0 : 3 * density;
	}

	private static String orDefault(String value, String fallback) {
		return value != null ? value : fallback;
	}

	/**
	 * Starts counting down from millis; a countdown already running starts over. The first tick is
	 * posted, so listeners set right after this call are told too.
	 */
	public void startCountdown(long millis) {
		// The pending tick is removed first so that two tick chains never run after a restart.
		handler.removeCallbacks(tick);
		endTime = SystemClock.elapsedRealtime() + millis;
		remaining = millis;
		running = true;
		fiveMinTold = millis < FIVE_MIN;
		handler.post(tick);
	}

	public void setOnCountdownEndListener5min(OnCountdownFiveMinListener listener) {
		fiveMinListener = listener;
	}

	public void setOnCountdownEndListener(OnCountdownEndListener listener) {
		endListener = listener;
	}

	/** The time left in whole seconds, as the seckill dialog writes it (DateUtils.formatSecondsLeft). */
	public String getSecond() {
		// Rounds up to whole seconds: 1500 ms left gives 2, and only 0 ms gives 0.
		return DateUtils.formatSecondsLeft((int) ((remaining + 999) / 1000));
	}

	/** Takes the time left from the clock, tells the listeners and schedules the next tick. */
	private void update() {
		if (!running) {
			return;
		}
		// The value is clamped at 0, so a tick arriving after the deadline still shows zero and
		// ends the countdown.
		remaining = Math.max(0, endTime - SystemClock.elapsedRealtime());
		int length = 0;
		for (String field : getFields()) {
			length += field.length();
		}
		// The width depends on the field text. A change of length needs a new measure, for example
		// hours going from 100 to 99 when days are hidden; otherwise a redraw is enough.
		if (length != textLength) {
			textLength = length;
			requestLayout();
		}
		invalidate();
		if (remaining == 0) {
			// running is cleared before the listener is called, so a listener that calls
			// startCountdown begins a new countdown that this return does not undo.
			running = false;
			if (endListener != null) {
				endListener.onCountdownEnd();
			}
			return;
		}
		// fiveMinTold keeps the listener from being called again on later ticks.
		if (!fiveMinTold && remaining <= FIVE_MIN) {
			fiveMinTold = true;
			if (fiveMinListener != null) {
				fiveMinListener.onCountdownFiveMin();
			}
		}
		// Ticks fall on whole steps of the time left, so one falls on the five minutes.
		long step = showMillisecond ? 10 : 1000;
		// delay is the time down to the next whole step. With 1 s steps and 65300 ms left, the
		// next tick comes in 300 ms at exactly 65000, and every 1000 ms after that.
		long delay = remaining % step;
		handler.postDelayed(tick, delay == 0 ? step : delay);
	}

	/** The numbers to draw, each followed by its suffix: [number, suffix, number, suffix, ...]. */
	private String[] getFields() {
		long seconds = remaining / 1000;
		long days = seconds / 86400;
		// Without days, hours count every whole hour left: 2 days and 3 hours gives 51 when
		// showDay is false.
		long hours = showDay ? seconds % 86400 / 3600 : seconds / 3600;
		// Each unit below a hidden one absorbs it in the same way: minutes count every whole
		// minute when hours are hidden, and seconds every whole second when minutes are hidden.
		long minutes = showHour ? seconds % 3600 / 60 : seconds / 60;
		long secs = showMinute ? seconds % 60 : seconds;
		// Ten slots hold the five number and suffix pairs at most.
		String[] fields = new String[10];
		int n = 0;
		if (showDay) {
			fields[n++] = String.valueOf(days);
			fields[n++] = suffixDay;
		}
		if (showHour) {
			fields[n++] = DateUtils.padTwoDigits((int) hours);
			fields[n++] = suffixHour;
		}
		if (showMinute) {
			fields[n++] = DateUtils.padTwoDigits((int) minutes);
			fields[n++] = suffixMinute;
		}
		fields[n++] = DateUtils.padTwoDigits((int) secs);
		fields[n++] = suffixSecond;
		if (showMillisecond) {
			// Hundredths of a second: 1234 ms left shows 23.
			fields[n++] = DateUtils.padTwoDigits((int) (remaining % 1000 / 10));
			fields[n++] = suffixMillisecond;
		}
		String[] result = new String[n];
		System.arraycopy(fields, 0, result, 0, n);
		return result;
	}

	private float getNumberWidth(String number) {
		// Each number box is at least as wide as "00", so numbers are never narrower than two
		// digits.
		return Math.max(timePaint.measureText(number), timePaint.measureText("00")) + 2 * padding;
	}

	private float getSuffixWidth(String suffix) {
		// An empty suffix takes no width at all, padding included.
		return suffix.length() == 0 ? 0 : suffixPaint.measureText(suffix) + 2 * padding;
	}

	private float getNumberHeight() {
		Paint.FontMetrics fm = timePaint.getFontMetrics();
		return fm.descent - fm.ascent + 2 * padding;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		String[] fields = getFields();
		float width = getPaddingLeft() + getPaddingRight();
		// Fields come in number and suffix pairs, so the loop steps by two and i + 1 always
		// exists.
		for (int i = 0; i < fields.length; i += 2) {
			width += getNumberWidth(fields[i]) + getSuffixWidth(fields[i + 1]);
		}
		Paint.FontMetrics fm = suffixPaint.getFontMetrics();
		// The height fits the taller of the number box and the suffix text.
		float height = Math.max(getNumberHeight(), fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
		// resolveSize uses the wanted size unless the parent gives an exact size or a smaller
		// upper bound.
		setMeasuredDimension(resolveSize((int) Math.ceil(width), widthMeasureSpec),
				resolveSize((int) Math.ceil(height), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String[] fields = getFields();
		float top = getPaddingTop();
		float bottom = top + getNumberHeight();
		Paint.FontMetrics timeFm = timePaint.getFontMetrics();
		Paint.FontMetrics suffixFm = suffixPaint.getFontMetrics();
		// This baseline puts the midpoint between the text's ascent and descent on the box centre,
		// so numbers are vertically centred in their backgrounds.
		float timeBaseline = (top + bottom) / 2 - (timeFm.ascent + timeFm.descent) / 2;
		float suffixBaseline;
		if (suffixGravity == GRAVITY_TOP) {
			// TOP puts the suffix's ascent on the box top, and BOTTOM puts its descent on the box
			// bottom.
			suffixBaseline = top - suffixFm.ascent;
		} else if (suffixGravity == GRAVITY_BOTTOM) {
			suffixBaseline = bottom - suffixFm.descent;
		} else {
			suffixBaseline = (top + bottom) / 2 - (suffixFm.ascent + suffixFm.descent) / 2;
		}
		float x = getPaddingLeft();
		for (int i = 0; i < fields.length; i += 2) {
			float numberWidth = getNumberWidth(fields[i]);
			if (!hideBg) {
				bgRect.set(x, top, x + numberWidth, bottom);
				canvas.drawRoundRect(bgRect, bgRadius, bgRadius, bgPaint);
				if (showLine) {
					// The division line crosses the middle of the background and is drawn only
					// when backgrounds are shown.
					canvas.drawLine(x, (top + bottom) / 2, x + numberWidth, (top + bottom) / 2, linePaint);
				}
			}
			// timePaint is centre-aligned, so the x given here is the middle of the number box.
			canvas.drawText(fields[i], x + numberWidth / 2, timeBaseline, timePaint);
			x += numberWidth;
			if (fields[i + 1].length() > 0) {
				// suffixPaint is left-aligned, so the suffix starts one padding after the box, and
				// getSuffixWidth advances x past the suffix and both paddings.
				canvas.drawText(fields[i + 1], x + padding, suffixBaseline, suffixPaint);
				x += getSuffixWidth(fields[i + 1]);
			}
		}
	}
}
