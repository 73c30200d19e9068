// Stand-in for SimpleCropView's CropImageView (com.isseiaoki:simplecropview, not served): an image view with a
// movable, resizable crop frame that reports the framed part of the image in image pixels.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The image is shown fit-centre. The crop frame is kept in image pixels, so it starts as the whole image and
 * survives layout changes; dragging inside the frame moves it, dragging a corner resizes it.
 */
public class CropImageView extends ImageView {

    private static final float HANDLE_TOUCH_DP = 24f;
    private static final float MIN_FRAME_DP = 32f;

    private final Paint overlayPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private int imageWidth;
    private int imageHeight;
    /** The crop frame in image pixels. */
    private final RectF cropRect = new RectF();

    private float scale = 1f;
    private float offsetX;
    private float offsetY;

    /** What the current touch drags: NONE, MOVE, or one corner. */
    private int dragMode = DRAG_NONE;
    private float lastX;
    private float lastY;

    private static final int DRAG_NONE = 0;
    private static final int DRAG_MOVE = 1;
    private static final int DRAG_LEFT_TOP = 2;
    private static final int DRAG_RIGHT_TOP = 3;
    private static final int DRAG_LEFT_BOTTOM = 4;
    private static final int DRAG_RIGHT_BOTTOM = 5;

    /**
     * Unlike SimpleCropView, this stub has no constructor taking only a Context, so it can only be
     * built with attributes.
     */
    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        overlayPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        handlePaint.setColor(Color.WHITE);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        imageWidth = bitmap == null ? 0 : bitmap.getWidth();
        imageHeight = bitmap == null ? 0 : bitmap.getHeight();
        cropRect.set(0, 0, imageWidth, imageHeight);
        updateImageMatrix();
        invalidate();
    }

    /**
     * The framed part of the image, in image pixels: within 0..width by 0..height of the bitmap.
     */
    public RectF getActualCropRect() {
        return new RectF(cropRect);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageMatrix();
    }

    /** Fits the image into the padded view, centred, and keeps the mapping for the frame. */
    private void updateImageMatrix() {
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (imageWidth <= 0 || imageHeight <= 0 || availableWidth <= 0 || availableHeight <= 0) {
            return;
        }
        scale = Math.min((float) availableWidth / imageWidth, (float) availableHeight / imageHeight);
        offsetX = getPaddingLeft() + (availableWidth - imageWidth * scale) / 2f;
        offsetY = getPaddingTop() + (availableHeight - imageHeight * scale) / 2f;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);
        setImageMatrix(matrix);
    }

    private RectF frameOnView() {
        return new RectF(offsetX + cropRect.left * scale, offsetY + cropRect.top * scale,
                offsetX + cropRect.right * scale, offsetY + cropRect.bottom * scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        RectF image = new RectF(offsetX, offsetY, offsetX + imageWidth * scale, offsetY + imageHeight * scale);
        RectF frame = frameOnView();
        // Dim the image outside the frame.
        canvas.drawRect(image.left, image.top, image.right, frame.top, overlayPaint);
        canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, overlayPaint);
        canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, overlayPaint);
        canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, overlayPaint);
        canvas.drawRect(frame, framePaint);
        float radius = 6 * density;
        canvas.drawCircle(frame.left, frame.top, radius, handlePaint);
        canvas.drawCircle(frame.right, frame.top, radius, handlePaint);
        canvas.drawCircle(frame.left, frame.bottom, radius, handlePaint);
        canvas.drawCircle(frame.right, frame.bottom, radius, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || imageWidth <= 0 || imageHeight <= 0 || scale <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = findDragMode(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                if (dragMode != DRAG_NONE) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragMode != DRAG_NONE;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == DRAG_NONE) {
                    return false;
                }
                drag((event.getX() - lastX) / scale, (event.getY() - lastY) / scale);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = dragMode != DRAG_NONE;
                dragMode = DRAG_NONE;
                getParent().requestDisallowInterceptTouchEvent(false);
                return handled;
            default:
                return dragMode != DRAG_NONE;
        }
    }

    private int findDragMode(float x, float y) {
        RectF frame = frameOnView();
        float reach = HANDLE_TOUCH_DP * density;
        if (near(x, y, frame.left, frame.top, reach)) return DRAG_LEFT_TOP;
        if (near(x, y, frame.right, frame.top, reach)) return DRAG_RIGHT_TOP;
        if (near(x, y, frame.left, frame.bottom, reach)) return DRAG_LEFT_BOTTOM;
        if (near(x, y, frame.right, frame.bottom, reach)) return DRAG_RIGHT_BOTTOM;
        if (frame.contains(x, y)) return DRAG_MOVE;
        return DRAG_NONE;
    }

    private static boolean near(float x, float y, float px, float py, float reach) {
        return Math.abs(x - px) <= reach && Math.abs(y - py) <= reach;
    }

    /** Applies a drag given in image pixels, keeping the frame inside the image and above the minimum size. */
    private void drag(float dx, float dy) {
        float min = Math.min(MIN_FRAME_DP * density / scale, Math.min(imageWidth, imageHeight));
        switch (dragMode) {
            case DRAG_MOVE:
                float moveX = clamp(dx, -cropRect.left, imageWidth - cropRect.right);
                float moveY = clamp(dy, -cropRect.top, imageHeight - cropRect.bottom);
                cropRect.offset(moveX, moveY);
                break;
            case DRAG_LEFT_TOP:
                cropRect.left = clamp(cropRect.left + dx, 0, cropRect.right - min);
                cropRect.top = clamp(cropRect.top + dy, 0, cropRect.bottom - min);
                break;
            case DRAG_RIGHT_TOP:
                cropRect.right = clamp(cropRect.right + dx, cropRect.left + min, imageWidth);
                cropRect.top = clamp(cropRect.top + dy, 0, cropRect.bottom - min);
                break;
            case DRAG_LEFT_BOTTOM:
                cropRect.left = clamp(cropRect.left + dx, 0, cropRect.right - min);
                cropRect.bottom = clamp(cropRect.bottom + dy, cropRect.top + min, imageHeight);
                break;
            case DRAG_RIGHT_BOTTOM:
                cropRect.right = clamp(cropRect.right + dx, cropRect.left + min, imageWidth);
                cropRect.bottom = clamp(cropRect.bottom + dy, cropRect.top + min, imageHeight);
                break;
            default:
                break;
        }
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
