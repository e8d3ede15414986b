/*
 * Click listener that dismisses the dialog it was built with; mode 0, mode 1 and any other value
 * all run the same dismiss call, so the mode does not change the outcome.
 */
package app.ui.handlers;

import android.app.Dialog;
import android.view.View;

public final class DismissButtonListener implements View.OnClickListener {

    public final int mode;

    public final Dialog dialog;  

    @Override  
    public void onClick(View view) {
        switch (mode) {
            default: {
                dialog.dismiss();
                break;
            }

            case 1: {

                dialog.dismiss();
                break;
            }

            case 0: {

                dialog.dismiss();
                break;
            }
        }
    }

    public DismissButtonListener(Dialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

}
