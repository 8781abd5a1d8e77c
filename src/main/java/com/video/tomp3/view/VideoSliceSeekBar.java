/*
 * A touch-driven range selector drawn on a horizontal track. Progress values in ms map linearly to
 * x positions, inset by one thumb radius on each side. onTouchEvent picks a thumb on ACTION_DOWN.
 * moveSelectedThumb then clamps it against the other thumb and progressMinDiff and notifies the
 * listener. setMaxValue should come before setting the thumbs, because every x conversion divides
 * by maxValue. The playing marker stores an already converted x, so it is valid only for the width
 * at the time of the call.
 */
package com.video.tomp3.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.video.tomp3.R;

/**
 * Range bar over a media timeline in ms: a left and a right thumb mark the selection, and a marker
 * shows the playing position while playing. Dragging moves the thumb nearer to the touch and
 * reports both thumbs to the listener.
 */
public class VideoSliceSeekBar extends View {

    public interface SeekBarChangeListener {
        /**
         * Receives both thumbs in ms, left first. It is called on every drag step and on every
         * setLeftProgress or setRightProgress call.
         */
        void SeekBarValueChanged(int leftThumb, int rightThumb);
    }

    /** True while the playing-position marker is drawn at playPositionX. */
    public boolean playing = false;
    /**
     * An x coordinate in pixels, not ms, set through videoPlayingProgress.
     */
    public int playPositionX;

    private SeekBarChangeListener listener;
    private int maxValue = 100;
    private int leftProgress = 0;
    private int rightProgress = 100;
    /**
     * The default of 0 lets the two thumbs meet on the same value.
     */
    private int progressMinDiff = 0;
    private boolean sliceBlocked = false;
    /** 1 = left thumb, 2 = right thumb, 0 = none touched yet. */
    private int selectedThumb = 0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * The thumb radius of 10dp also insets the track at both ends, so thumbs at 0 and at maxValue
     * are drawn in full.
     */
    private final int thumbRadius;

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        thumbRadius = (int) (10 * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public int getSelectedThumb() {
        return selectedThumb;
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        return rightProgress;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    /** Like a drag, a set thumb is reported to the listener. */
    public void setLeftProgress(int leftProgress) {
        this.leftProgress = leftProgress;
        invalidate();
        notifyListener();
    }

    public void setRightProgress(int rightProgress) {
        this.rightProgress = rightProgress;
        invalidate();
        notifyListener();
    }

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    /** While blocked the thumbs ignore touches. */
    public void setSliceBlocked(boolean sliceBlocked) {
        this.sliceBlocked = sliceBlocked;
    }

    /** Shows the playing-position marker at the given position in ms. */
    public void videoPlayingProgress(int positionMs) {
        playing = true;
        playPositionX = progressToX(positionMs);
        invalidate();
    }

    /** Hides the playing-position marker. */
    public void removeVideoStatusThumb() {
        playing = false;
        invalidate();
    }

    /** The x coordinate of a position in ms. */
    public int progressToX(int ms) {
        if (maxValue <= 0) {
            return thumbRadius;
        }
        // The product is computed in long, because a wide view times a long position in ms can
        // overflow an int. With a width of 1060, a radius of 30 and maxValue 60000, 30000 ms gives
        // 30 + 1000*30000/60000 = 530.
        return thumbRadius + (int) ((long) (getWidth() - 2 * thumbRadius) * ms / maxValue);
    }

    private int xToProgress(float x) {
        int usable = getWidth() - 2 * thumbRadius;
        // Before layout the width is 0, so there is no usable track; every touch then maps to 0.
        if (usable <= 0) {
            return 0;
        }
        // This is the inverse of progressToX. With the same numbers, x = 530 gives
        // (530-30)*60000/1000 = 30000. A touch past either end is clamped to 0 or to maxValue.
        int progress = (int) ((x - thumbRadius) * maxValue / usable);
        return Math.max(0, Math.min(maxValue, progress));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height wraps to three thumb radii, which is room for the 2-radius thumbs and the
        // marker line drawn from cy-radius to cy+radius.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(thumbRadius * 3, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        int leftX = progressToX(leftProgress);
        int rightX = progressToX(rightProgress);

        // The paint is shared and the marker narrows its stroke to 2dp, so the width is reset at
        // the start of every draw.
        paint.setStrokeWidth(4 * density);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.lightgray1));
        canvas.drawLine(thumbRadius, cy, getWidth() - thumbRadius, cy, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.app_color));
        canvas.drawLine(leftX, cy, rightX, cy, paint);

        if (playing) {
            paint.setStrokeWidth(2 * density);
            paint.setColor(ContextCompat.getColor(getContext(), R.color.textcolor_slice));
            canvas.drawLine(playPositionX, cy - thumbRadius, playPositionX, cy + thumbRadius, paint);
        }

        // The thumbs are drawn last, so they sit on top of the selection line and the marker.
        paint.setColor(ContextCompat.getColor(getContext(), R.color.app_color));
        canvas.drawCircle(leftX, cy, thumbRadius, paint);
        canvas.drawCircle(rightX, cy, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sliceBlocked) {
            // Returning false lets a blocked bar pass touches on to other views.
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; on a tie (thumbs together) the side of the touch decides.
                int leftX = progressToX(leftProgress);
                float toLeft = Math.abs(x - leftX);
                float toRight = Math.abs(x - progressToX(rightProgress));
                // With both thumbs at x=530, a touch at 520 takes the left thumb and a touch at
                // 540 the right one. Either thumb can then be pulled away in the direction of the
                // touch.
                selectedThumb = toLeft < toRight || (toLeft == toRight && x < leftX) ? 1 : 2;
                // Stops a scrolling parent from taking the drag as its own scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
                moveSelectedThumb(x);
                // Returning true on ACTION_DOWN is needed for the following MOVE and UP events to
                // reach this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                moveSelectedThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Thumbs keep at least progressMinDiff ms between them. */
    private void moveSelectedThumb(float x) {
        int progress = xToProgress(x);
        if (selectedThumb == 1) {
            // The left thumb stays in [0, right - minDiff]. With right at 20000 and minDiff at
            // 5000, a drag to 18000 leaves the left thumb at 15000.
            leftProgress = Math.max(0, Math.min(progress, rightProgress - progressMinDiff));
        } else {
            // The right thumb stays in [left + minDiff, maxValue]. With left at 10000 and minDiff
            // at 5000, a drag to 12000 leaves the right thumb at 15000.
            rightProgress = Math.min(maxValue, Math.max(progress, leftProgress + progressMinDiff));
        }
        invalidate();
        notifyListener();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.SeekBarValueChanged(leftProgress, rightProgress);
        }
    }
}
