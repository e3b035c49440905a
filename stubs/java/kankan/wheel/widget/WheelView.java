// Stand-in for the kankan "Android Wheel" library's WheelView, written from this app's calls.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * A vertical picker. Its children are the adapter's rows for the current item (in the middle) and
 * the items around it (setVisibleItems rows, rounded up to an odd count). The wheel background is
 * behind them, top and bottom shadow gradients and the foreground drawable (over the middle row)
 * are drawn over them. A vertical drag of one row height moves the current item by one. No fling.
 */
public class WheelView extends ViewGroup {
    private static final int DEFAULT_ROW_DP = 36;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private AbstractWheelTextAdapter adapter;
    /** The view shown in each row (null past the ends), and each row's view kept for reuse. */
    private View[] rowViews = new View[0];
    private View[] rowCache = new View[0];
    private int visibleItems = 5;
    private int currentItem = 0;
    private int itemHeight = 0;
    private Drawable foreground;
    private GradientDrawable topShadow;
    private GradientDrawable bottomShadow;
    private float lastY;
    private boolean scrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShadowColor(0xFF111111, 0x00AAAAAA, 0x00AAAAAA);
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        bindRows();
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    public void setWheelForeground(int resource) {
        foreground = getContext().getDrawable(resource);
        invalidate();
    }

    /** The shadows fade from start at the top and bottom edges through middle to end. */
    public void setShadowColor(int start, int middle, int end) {
        int[] colors = new int[] { start, middle, end };
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        invalidate();
    }

    /** A new adapter starts at item 0 with fresh rows; no listener is told. */
    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        rowCache = new View[0];
        bindRows();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Out of range (or no adapter) changes nothing; a change is told to the changing listeners. */
    public void setCurrentItem(int index) {
        if (adapter == null || index < 0 || index >= adapter.getItemsCount()
                || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        bindRows();
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /** Asks the adapter for each row's view around the current item and makes them the children. */
    private void bindRows() {
        int rows = visibleItems | 1;
        if (rowCache.length != rows) {
            rowCache = new View[rows];
        }
        rowViews = new View[rows];
        removeAllViews();
        for (int row = 0; adapter != null && row < rows; row++) {
            View view = adapter.getItem(currentItem - rows / 2 + row, rowCache[row], this);
            if (view != null && view.getParent() == null) {
                rowCache[row] = view;
                rowViews[row] = view;
                addView(view);
            }
        }
        requestLayout();
        invalidate();
    }

    private int rowHeight() {
        return itemHeight > 0 ? itemHeight
                : (int) (DEFAULT_ROW_DP * getResources().getDisplayMetrics().density);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        itemHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            width = Math.max(width, child.getMeasuredWidth());
            itemHeight = Math.max(itemHeight, child.getMeasuredHeight());
        }
        width = Math.max(width + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
        int height = Math.max(rowViews.length * rowHeight() + getPaddingTop() + getPaddingBottom(),
                getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    /** The top of the middle row: the rows are centred in the space inside the padding. */
    private int middleTop() {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        return getPaddingTop() + (height - rowHeight()) / 2;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int width = getWidth() - left - getPaddingRight();
        for (int row = 0; row < rowViews.length; row++) {
            View view = rowViews[row];
            if (view != null) {
                int top = middleTop() + (row - rowViews.length / 2) * rowHeight()
                        + (rowHeight() - view.getMeasuredHeight()) / 2;
                int childLeft = left + Math.max(0, (width - view.getMeasuredWidth()) / 2);
                view.layout(childLeft, top, childLeft + view.getMeasuredWidth(),
                        top + view.getMeasuredHeight());
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int middleTop = middleTop();
        topShadow.setBounds(left, getPaddingTop(), right, middleTop);
        topShadow.draw(canvas);
        bottomShadow.setBounds(left, middleTop + rowHeight(), right,
                getHeight() - getPaddingBottom());
        bottomShadow.draw(canvas);
        if (foreground != null) {
            foreground.setBounds(left, middleTop, right, middleTop + rowHeight());
            foreground.draw(canvas);
        }
    }

    /** The wheel takes every touch on it; its rows get none. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    /** Dragging down shows earlier items (the current item goes down by one per row height). */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null) {
            return false;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastY = event.getY();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (!scrolling) {
                scrolling = true;
                for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                    listener.onScrollingStarted(this);
                }
            }
            int steps = (int) ((event.getY() - lastY) / rowHeight());
            if (steps != 0) {
                lastY += steps * rowHeight();
                int last = adapter.getItemsCount() - 1;
                setCurrentItem(Math.max(0, Math.min(last, currentItem - steps)));
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (scrolling) {
                scrolling = false;
                for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                    listener.onScrollingFinished(this);
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                performClick();
            }
            break;
        }
        return true;
    }
}
