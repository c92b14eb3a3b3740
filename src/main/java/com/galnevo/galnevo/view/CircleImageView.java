/*
 * Draws its drawable as a centred, centre-cropped circle with an optional border ring. onDraw
 * turns the drawable into a bitmap and a BitmapShader only when the drawable object changes. On
 * every draw it scales and moves the shader so that the bitmap's shorter side fills the inner
 * circle. Border width and colour are read from attributes at construction and never change
 * afterwards.
 */
package com.galnevo.galnevo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galnevo.galnevo.R;

/**
 * ImageView that draws its image cropped to a centred circle, with a border ring of border_width
 * in border_color around it.
 */
public class CircleImageView extends ImageView {

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	/**
	 * Border stroke in pixels. A value of 0 draws no ring, and the picture then fills the whole
	 * circle.
	 */
	private final int borderWidth;
	/** The drawable the shader was made from, and its bitmap. */
	private Drawable shaderDrawable;
	private Bitmap bitmap;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// The comparison is by identity, so the shader is reused while the same drawable stays
		// set. A new drawable object rebuilds it, even if it shows the same image.
		if (drawable != shaderDrawable) {
			shaderDrawable = drawable;
			bitmap = toBitmap(drawable);
			bitmapPaint.setShader(bitmap == null ? null
					: new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		if (bitmap == null) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float outer = Math.min(getWidth(), getHeight()) / 2f;
		// The picture circle ends where the border begins. In a 100x80 view with a 4 px border,
		// outer is 40 and inner is 36.
		float inner = outer - borderWidth;
		// Centre crop: the bitmap's shorter side spans the inner circle.
		float scale = Math.max(2 * inner / bitmap.getWidth(), 2 * inner / bitmap.getHeight());
		// For a 200x100 bitmap and inner 36, scale is max(72/200, 72/100) = 0.72. The bitmap
		// becomes 144x72, and its 72 px height spans the circle.
		shaderMatrix.setScale(scale, scale);
		// The translation centres the scaled bitmap on the view centre, so the excess of the
		// longer side is cut equally on both sides.
		shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
		bitmapPaint.getShader().setLocalMatrix(shaderMatrix);
		canvas.drawCircle(cx, cy, inner, bitmapPaint);
		if (borderWidth > 0) {
			// A stroke is centred on its path, so the ring is drawn half a border width inside the
			// outer edge to lie wholly between inner and outer.
			canvas.drawCircle(cx, cy, outer - borderWidth / 2f, borderPaint);
		}
	}

	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size, such as a plain colour, report -1. The minimum of 2
		// keeps createBitmap from getting a zero or negative size.
		int width = Math.max(drawable.getIntrinsicWidth(), 2);
		int height = Math.max(drawable.getIntrinsicHeight(), 2);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
