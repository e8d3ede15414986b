/*
 * Turns a back-key release into a click on listener, with parent passed as the clicked view, and
 * returns a Boolean that says whether the event was consumed.
 */
package app.ui.layout;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public final class BackKeyHandler {

    public ViewGroup parent;

    public View.OnClickListener listener;

    public BackKeyHandler(ViewGroup parent, View.OnClickListener listener) {
        this.parent = parent;
        this.listener = listener;
    }

    // Returns null when the event is not the release of the back key
    public final Boolean handleKeyEvent(KeyEvent event) {
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            // true means the listener ran; false means a back release arrived while no listener
            // was set.
            if (listener != null) {
                listener.onClick(parent);
                return true;
            } else {
                return false;
            }
        }
        return null;
    }

}
