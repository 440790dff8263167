/*
 * A RelativeLayout that paints a transparent rectangle with a shadow layer behind its children and
 * pads the children inward so they sit inside that rectangle. Radius, offsets, sides and a default
 * colour come from XML attributes in initAttributes. Each onDraw recomputes the rectangle and
 * padding from them, and setShadowColor can override the colour at runtime.
 */
package com.telralor.game.ui.playwithpartners;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.telralor.game.worker.R;

public class ShadowLayout extends RelativeLayout {

    /**
     * Bit flags that are combined with OR. Each side enabled in shadowSides gets an inset and
     * matching padding.
     */
    public static final int SIDE_LEFT = 0x1;
    public static final int SIDE_TOP = 0x10;
    public static final int SIDE_RIGHT = 0x100;
    public static final int SIDE_BOTTOM = 0x1000;
    public static final int SIDES_ALL = SIDE_LEFT | SIDE_TOP | SIDE_RIGHT | SIDE_BOTTOM;

    private Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF shadowRect = new RectF();
    private int defaultShadowColor = Color.TRANSPARENT;
    /**
     * 0 equals Color.TRANSPARENT, so until setShadowColor is called, onDraw uses
     * defaultShadowColor.
     */
    private int shadowColor;
    private float shadowRadius = 0;
    private float shadowDx = 0, shadowDy = 0;
    private int shadowSides = SIDE_LEFT | SIDE_TOP | SIDE_RIGHT | SIDE_BOTTOM;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // setup padding and shadowRect
        float fPaddingValue = shadowRadius + dpToPx(5.0F);
        int nLeft = (shadowSides & SIDE_LEFT) == SIDE_LEFT ? (int)fPaddingValue : 0;
        int nTop = (shadowSides & SIDE_TOP) == SIDE_TOP ? (int)fPaddingValue : 0;
        int nRight = (shadowSides & SIDE_RIGHT) == SIDE_RIGHT ? (int)fPaddingValue : 0;
        int nBottom = (shadowSides & SIDE_BOTTOM) == SIDE_BOTTOM ? (int)fPaddingValue : 0;

        float fLeft = (shadowSides & SIDE_LEFT) == SIDE_LEFT ? fPaddingValue : 0;
        float fTop = (shadowSides & SIDE_TOP) == SIDE_TOP ? fPaddingValue : 0;
        float fRight = (shadowSides & SIDE_RIGHT) == SIDE_RIGHT ? (getWidth() - fPaddingValue) : getWidth();
        float fBottom = (shadowSides & SIDE_BOTTOM) == SIDE_BOTTOM ? (getHeight() - fPaddingValue) : getHeight();

        // A positive dy raises the rectangle's bottom and adds the same amount to the bottom
        // padding, leaving room for the shadow drawn below. dx does the same on the right.
        if (shadowDy != 0) {
            fBottom -= shadowDy;
            nBottom += (int) shadowDy;
        }
        if (shadowDx != 0) {
            fRight -= shadowDx;
            nRight += (int) shadowDx;
        }

        shadowRect.left = fLeft;
        shadowRect.top = fTop;
        shadowRect.right = fRight;
        shadowRect.bottom = fBottom;
        setPadding(nLeft, nTop, nRight, nBottom);

        // A colour set by setShadowColor wins over the XML colour, which defaults to black.
        if (shadowColor != Color.TRANSPARENT) {
            shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        } else {
            shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, defaultShadowColor);
        }

        // The paint colour is transparent, so only the shadow of the rectangle is visible.
        canvas.drawRect(shadowRect, shadowPaint);
    }

    private void initAttributes(AttributeSet attrs) {
        // A software layer is used because shadow layers on shapes are not always drawn by
        // hardware-accelerated canvases. setWillNotDraw(false) is needed because a ViewGroup skips
        // onDraw by default.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ShadowLayout);
        if (a != null) {
            defaultShadowColor = a.getColor(R.styleable.ShadowLayout_shadowColor, ContextCompat.getColor(getContext(), android.R.color.black));

            // The fallback dpToPx(0) is 0.5, not 0, because this dpToPx adds 0.5 without
            // truncating.
            shadowRadius = a.getDimension(R.styleable.ShadowLayout_shadowRadius, dpToPx(0.0F));
            shadowDx = a.getDimension(R.styleable.ShadowLayout_shadowDx, dpToPx(0.0F));
            shadowDy = a.getDimension(R.styleable.ShadowLayout_shadowDy, dpToPx(0.0F));
            shadowSides = a.getInt(R.styleable.ShadowLayout_shadowSides, SIDES_ALL);

            a.recycle();
        }

        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(Color.TRANSPARENT);
    }

    public void setShadowColor(int color) {
        shadowColor = color;
        // invalidate() triggers the redraw that applies the new colour in onDraw.
        invalidate();
    }

    private float dpToPx(float dp) {
        return dp * getContext().getResources().getDisplayMetrics().density + 0.5f;
    }
}
