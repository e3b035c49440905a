// Stand-in for the kankan "Android Wheel" library's OnWheelChangedListener, written from this
// app's calls.
package kankan.wheel.widget;

/**
 * Told each time a wheel's current item changes.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
