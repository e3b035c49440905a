// Stand-in for the kankan "Android Wheel" library's OnWheelScrollListener, written from this
// app's calls.
package kankan.wheel.widget;

/**
 * Told when a drag of the wheel starts and when it ends.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
