// Stand-in for the kankan "Android Wheel" library's AbstractWheelTextAdapter, written from this
// app's calls.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Makes the row views of a wheel: the item layout (or a plain TextView) with the item's text.
 */
public abstract class AbstractWheelTextAdapter {
    /** No layout or text view id: a plain TextView is made, or the row itself holds the text. */
    public static final int NO_RESOURCE = 0;

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResource;
    protected int itemTextResource;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /**
     * The row view for index (convertView reused when given), or null when index is out of range.
     */
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = convertView;
        if (view == null) {
            if (itemResource == NO_RESOURCE) {
                TextView text = new TextView(context);
                text.setGravity(Gravity.CENTER);
                text.setTextSize(18);
                text.setTextColor(0xFF101010);
                // One line without setSingleLine: a single-line centred TextView only shows its
                // text after a pre-draw pass has scrolled it into view.
                text.setMaxLines(1);
                text.setPadding(0, 8, 0, 8);
                view = text;
            } else {
                view = inflater.inflate(itemResource, parent, false);
            }
        }
        TextView text = null;
        if (itemTextResource != NO_RESOURCE) {
            text = (TextView) view.findViewById(itemTextResource);
        }
        if (text == null && view instanceof TextView) {
            text = (TextView) view;
        }
        if (text != null) {
            text.setText(getItemText(index));
        }
        return view;
    }
}
