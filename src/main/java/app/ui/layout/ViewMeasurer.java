package app.ui.layout;

import android.view.View;

import util.Utils;

public final class ViewMeasurer {

    /**
     * Logs the previous measured size, then measures the view with the given spec modes. A GONE
     * view is always measured at 0 by 0, whatever size is requested.
     */
    public static void measureView(View view, int width, int height, int widthSpecType, int heightSpecType) {
        Utils.logDimensions("\tdesired (w,h)", view.getMeasuredWidth(), view.getMeasuredHeight());
        // measure hidden views with 0,0
        if (view.getVisibility() == View.GONE) {
            width = 0;
            height = 0;
        }

        // For example, width 300 with AT_MOST lets the view choose any width up to 300 pixels.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, widthSpecType);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, heightSpecType);

        view.measure(widthSpec, heightSpec);
        Utils.logDimensions("\tactual (w,h)", view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    // Limits both width and height to at most the given sizes
    public static void measureUnspecified(View view, int width, int height) {
        measureView(view, width, height, View.MeasureSpec.AT_MOST, View.MeasureSpec.AT_MOST);
    }

    // Limits the width to at most the given size and sets the height exactly
    public static void measureExactWidth(View view, int width, int height) {
        measureView(view, width, height, View.MeasureSpec.AT_MOST, View.MeasureSpec.EXACTLY);
    }

    // Sets the width exactly and limits the height to at most the given size
    public static void measureExactHeight(View view, int width, int height) {
        measureView(view, width, height, View.MeasureSpec.EXACTLY, View.MeasureSpec.AT_MOST);
    }

    public ViewMeasurer() {
    }
}
