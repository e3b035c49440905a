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
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * A vertical picker. It draws the adapter's row for the current item in the middle with the rows
 * around it (setVisibleItems rows, rounded up to an odd count), the wheel background behind them,
 * top and bottom shadow gradients, and the foreground drawable over the middle row. A vertical
 * drag of one row height moves the current item by one. There is no fling.
 */
public class WheelView extends View {
    private static final int DEFAULT_ROW_DP = 36;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    /** Rows are inflated against this parent but never attached: this view draws them. */
    private final FrameLayout rowParent;
    private AbstractWheelTextAdapter adapter;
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
        rowParent = new FrameLayout(context);
        setShadowColor(0xFF111111, 0x00AAAAAA, 0x00AAAAAA);
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        itemHeight = 0;
        requestLayout();
        invalidate();
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    public void setWheelForeground(int resource) {
        foreground = getContext().getDrawable(resource);
        invalidate();
    }

    /** The shadow fades from start at the top and bottom edges through middle to end. */
    public void setShadowColor(int start, int middle, int end) {
        int[] colors = new int[] { start, middle, end };
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        invalidate();
    }

    /** A new adapter starts at item 0; no listener is told. */
    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        itemHeight = 0;
        rowCache = new View[0];
        requestLayout();
        invalidate();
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
        invalidate();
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

    private int rows() {
        return visibleItems | 1;
    }

    /** The adapter's view for a row (row rows()/2 is the current item), or null past the ends. */
    private View rowView(int row) {
        if (rowCache.length != rows()) {
            rowCache = new View[rows()];
        }
        int index = currentItem - rows() / 2 + row;
        View view = adapter == null ? null : adapter.getItem(index, rowCache[row], rowParent);
        if (view != null) {
            rowCache[row] = view;
        }
        return view;
    }

    private void measureRow(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // A laid-out TextView without params fails in setText, so rows always get some.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
        }
        int heightSpec = params != null && params.height > 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
    }

    private int contentWidth() {
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
    }

    private int itemHeight() {
        if (itemHeight == 0) {
            for (int row = 0; row < rows(); row++) {
                View view = rowView(row);
                if (view != null) {
                    measureRow(view, contentWidth());
                    itemHeight = Math.max(itemHeight, view.getMeasuredHeight());
                }
            }
            if (itemHeight == 0) {
                itemHeight = (int) (DEFAULT_ROW_DP * getResources().getDisplayMetrics().density);
            }
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        for (int row = 0; row < rows(); row++) {
            View view = rowView(row);
            if (view != null) {
                measureRow(view, 0);
                width = Math.max(width, view.getMeasuredWidth());
            }
        }
        width = Math.max(width + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
        int height = Math.max(rows() * itemHeight() + getPaddingTop() + getPaddingBottom(),
                getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = contentWidth();
        int height = getHeight() - top - getPaddingBottom();
        int rowHeight = itemHeight();
        int middleTop = top + (height - rowHeight) / 2;
        canvas.save();
        canvas.clipRect(left, top, left + width, top + height);
        for (int row = 0; row < rows(); row++) {
            View view = rowView(row);
            if (view == null) {
                continue;
            }
            measureRow(view, width);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            canvas.save();
            canvas.translate(left, middleTop + (row - rows() / 2) * rowHeight
                    + (rowHeight - view.getMeasuredHeight()) / 2);
            view.draw(canvas);
            canvas.restore();
        }
        canvas.restore();
        topShadow.setBounds(left, top, left + width, middleTop);
        topShadow.draw(canvas);
        bottomShadow.setBounds(left, middleTop + rowHeight, left + width, top + height);
        bottomShadow.draw(canvas);
        if (foreground != null) {
            foreground.setBounds(left, middleTop, left + width, middleTop + rowHeight);
            foreground.draw(canvas);
        }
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
            int steps = (int) ((event.getY() - lastY) / itemHeight());
            if (steps != 0) {
                lastY += steps * itemHeight();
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
