/*
 * Wraps a view with an expanded flag and an order value, and reports the height from the view's
 * last measurement.
 */
package app.ui.layout;

import android.view.View;
import android.widget.ScrollView;

public final class MeasuredItem {

    public boolean expanded;

    public View view;

    public int order;

    public int getHeight() {
        if (view.getVisibility() == View.GONE) {
            return 0;
        }

        if (view instanceof ScrollView) {
            ScrollView scroll = (ScrollView) view;
            // A ScrollView reports its content height: padding 8 and 8 around a child measured at
            // 400 gives 416. A child must exist at index 0.
            return scroll.getPaddingBottom() + scroll.getPaddingTop() + scroll.getChildAt(0).getMeasuredHeight();
        } else {
            return view.getMeasuredHeight();
        }
    }

    public MeasuredItem(View view, boolean expanded) {
        this.view = view;
        this.expanded = expanded;
    }
}
