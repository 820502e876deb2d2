/*
 * Tracks a one-finger gesture over a 3x3 grid in a square view. Touch positions map to cells
 * through hitCell, and addCell appends them to the ordered pattern and the selected flags. onDraw
 * paints the connecting lines, a live line to the finger and the rings. On lift the pattern string
 * goes to the listener, and the view keeps showing it until the next touch or clearPattern, while
 * setWrong recolours it.
 */
package com.lorvinia.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势图案: 手指划过的点依次连成图案, 抬起时交给 OnPatternListener.
 * 点按行编号 0..8, 图案以点号串表示, 如 "0124"
 */
public class LockPatternView extends View {
    private static final int COLOR_DEFAULT = Color.parseColor("#CCCCCC");
    private static final int COLOR_CORRECT = Color.parseColor("#4396B2");
    private static final int COLOR_WRONG = Color.parseColor("#E84C3D");

    /**
     * Cells in selection order; selected mirrors it by index so that no cell enters twice.
     */
    private List<Integer> pattern = new ArrayList<Integer>();
    private boolean[] selected = new boolean[9];
    private boolean wrong;
    /**
     * True between DOWN and UP; only then is the line to moveX and moveY drawn.
     */
    private boolean inProgress;
    private float moveX;
    private float moveY;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;

    public LockPatternView(Context context) {
        super(context);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /**
     * 把当前图案显示为错误 (红色) 或正确
     */
    public void setWrong(boolean wrong) {
        this.wrong = wrong;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        // A fresh array resets all nine flags at once.
        selected = new boolean[9];
        wrong = false;
        inProgress = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 正方形, 取宽高中较小者
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        // Example: 900x600 becomes 600x600, while 900 wide with zero height becomes 900x900.
        if (size == 0) {
            size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        setMeasuredDimension(size, size);
    }

    private float cellSize() {
        // One third of the shorter side; zero before layout, which hitCell treats as no hit.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int cell) {
        // The column is cell % 3 and the row is cell / 3; at cell size 300, cell 5 centres at
        // (750, 450).
        return cellSize() * (cell % 3 + 0.5f);
    }

    private float centerY(int cell) {
        return cellSize() * (cell / 3 + 0.5f);
    }

    /**
     * 手指所在的点, 不在任何点的感应范围内时为 -1
     */
    private int hitCell(float x, float y) {
        float size = cellSize();
        // Points outside the grid return -1 before the index is computed, which keeps cell within
        // 0..8.
        if (size == 0 || x < 0 || y < 0 || x >= size * 3 || y >= size * 3) {
            return -1;
        }
        int cell = (int) (y / size) * 3 + (int) (x / size);
        float dx = x - centerX(cell);
        float dy = y - centerY(cell);
        // A hit needs to be within 0.4 of a cell from the centre (0.16 is 0.4 squared); at size
        // 300 that is 120px, so a cell's corners select nothing.
        return dx * dx + dy * dy <= size * size * 0.16f ? cell : -1;
    }

    private void addCell(int cell) {
        // A -1 from hitCell and cells already chosen are ignored, so each cell appears at most
        // once.
        if (cell < 0 || selected[cell]) {
            return;
        }
        if (!pattern.isEmpty()) {
            // 直线越过的中间点一并选中, 如 0 到 2 经过 1
            int last = pattern.get(pattern.size() - 1);
            int row = last / 3 + cell / 3;
            int col = last % 3 + cell % 3;
            // Both sums are even only when the two cells are two steps apart in a straight or
            // diagonal line. For example, 0 and 8 give row 2 and col 2, so the middle is 4, while
            // 0 and 1 give col 1, so there is no middle.
            if (row % 2 == 0 && col % 2 == 0) {
                int middle = row / 2 * 3 + col / 2;
                // An already selected middle is skipped, so crossing back over it adds nothing.
                if (!selected[middle]) {
                    selected[middle] = true;
                    pattern.add(middle);
                }
            }
        }
        selected[cell] = true;
        pattern.add(cell);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false while disabled leaves the gesture to parent views.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch starts a fresh pattern, clearing any previous or wrong one.
                clearPattern();
                inProgress = true;
                addCell(hitCell(x, y));
                break;
            case MotionEvent.ACTION_MOVE:
                addCell(hitCell(x, y));
                break;
            case MotionEvent.ACTION_UP:
                inProgress = false;
                // A gesture that hit no cell produces no callback.
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(getPatternString());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
        }
        moveX = x;
        moveY = y;
        invalidate();
        // Returning true keeps MOVE and UP events coming to this view.
        return true;
    }

    /**
     * Each cell is one digit from 0 to 8, so the string length equals the pattern length.
     */
    private String getPatternString() {
        StringBuilder sb = new StringBuilder();
        for (int cell : pattern) {
            sb.append(cell);
        }
        return sb.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = cellSize();
        int color = wrong ? COLOR_WRONG : COLOR_CORRECT;
        // The stroke width scales with the grid: 10px at a 300px cell.
        paint.setStrokeWidth(size / 30f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        // Lines are drawn before the rings so that the rings paint over the line ends.
        for (int i = 1; i < pattern.size(); i++) {
            canvas.drawLine(centerX(pattern.get(i - 1)), centerY(pattern.get(i - 1)),
                    centerX(pattern.get(i)), centerY(pattern.get(i)), paint);
        }
        if (inProgress && !pattern.isEmpty()) {
            int last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), moveX, moveY, paint);
        }
        for (int cell = 0; cell < 9; cell++) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(selected[cell] ? color : COLOR_DEFAULT);
            // The ring radius is 0.3 of a cell, inside the 0.4 touch radius; selected cells also
            // get a filled dot of 0.1 of a cell.
            canvas.drawCircle(centerX(cell), centerY(cell), size * 0.3f, paint);
            if (selected[cell]) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX(cell), centerY(cell), size * 0.1f, paint);
            }
        }
    }

    public interface OnPatternListener {
        /**
         * @param pattern 依次经过的点号串
         */
        void onPatternDetected(String pattern);
    }
}
