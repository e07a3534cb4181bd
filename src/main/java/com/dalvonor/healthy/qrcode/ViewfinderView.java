/*
 * Draws the scan overlay: a mask around a centred square frame, four corner marks, a middle line,
 * and dots where the decoder found candidate points. The frame is worked out again from the view
 * size on every draw. The decoding thread adds points through addPossibleResultPoint, which
 * appends to a shared list under the view's lock and posts a redraw. onDraw takes the whole list
 * under the same lock and puts an empty one in its place, so each point shows in one frame only.
 */
package com.dalvonor.healthy.qrcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dalvonor.healthy.R;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫码界面的取景框：框外半透明遮罩，框的四角和中间的扫描线，以及解码时找到的可能的结果点。
 * It redraws only when a new point arrives, so it keeps no animation running.
 */
public class ViewfinderView extends View {
    /**
     * Caps the pending points. When the list passes this cap, the oldest are dropped and only the
     * newest half is kept.
     */
    private static final int MAX_RESULT_POINTS = 20;

    /**
     * One Paint serves every shape, so onDraw sets the style and the colour before each group of
     * shapes.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int maskColor;
    private final int frameColor;
    private final int resultPointColor;
    /**
     * Filled from the decoding thread, read on the UI thread, so every access holds its lock.
     */
    private List<ResultPoint> possibleResultPoints = new ArrayList<>();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colours are read once here, so onDraw does no resource lookups.
        maskColor = getResources().getColor(R.color.viewfinder_mask);
        frameColor = getResources().getColor(R.color.viewfinder_frame);
        resultPointColor = getResources().getColor(R.color.possible_result_points);
    }

    /**
     * 取景框：居中的正方形，边长为较短一边的 3/5。
     */
    private Rect getFrame() {
        int width = getWidth();
        int height = getHeight();
        // For example, a 1080x1920 view gives size 648, left 216 and top 636.
        int size = Math.min(width, height) * 3 / 5;
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        return new Rect(left, top, left + size, top + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The view has no size before layout, and then there is nothing to place.
        if (width == 0 || height == 0) {
            return;
        }
        Rect frame = getFrame();

        // 框外的遮罩
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(maskColor);
        // The top and bottom strips span the full width, and the side strips fill only the band
        // between them. This way no pixel of the mask is painted twice.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        // 四个角
        paint.setColor(frameColor);
        int corner = frame.width() / 8;
        // The corners scale with the frame. A 648 px frame gives arms of 81 and a thickness of
        // max(4, 10) = 10.
        int thick = Math.max(4, frame.width() / 60);
        canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, paint);
        canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, paint);

        // 扫描线，横在框的正中
        int laserTop = frame.centerY() - thick / 4;
        // The line is inset by thick so it stays between the corner marks. With thick 10 it is
        // 10/2+1 = 6 px tall, starting 2 px above centerY.
        canvas.drawRect(frame.left + thick, laserTop, frame.right - thick, laserTop + thick / 2 + 1, paint);

        // 可能的结果点（解码图片与本控件同样大小，坐标直接使用）
        List<ResultPoint> points;
        // Swapping the list, rather than iterating it, lets the decoding thread keep adding while
        // the drawing runs outside the lock.
        synchronized (this) {
            points = possibleResultPoints;
            possibleResultPoints = new ArrayList<>();
        }
        paint.setColor(resultPointColor);
        for (ResultPoint point : points) {
            // The coordinates are used unscaled, with a 6 px radius.
            canvas.drawCircle(point.getX(), point.getY(), 6.0f, paint);
        }
    }

    /**
     * 解码线程找到可能的结果点时调用。
     */
    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (this) {
            possibleResultPoints.add(point);
            int size = possibleResultPoints.size();
            if (size > MAX_RESULT_POINTS) {
                // At 21 entries this clears the first 21 - 10 = 11, leaving the newest 10.
                possibleResultPoints.subList(0, size - MAX_RESULT_POINTS / 2).clear();
            }
        }
        // This is called outside the lock; postInvalidate may be used from any thread.
        postInvalidate();
    }
}
