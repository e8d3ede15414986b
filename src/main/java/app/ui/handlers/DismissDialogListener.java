/*
 * Dialog button listener that dismisses the dialog delivering the click, whatever its mode or
 * button index. The three shared instances for modes 0, 1 and 2 can be reused across dialogs,
 * because the final mode is their only state.
 */
package app.ui.handlers;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {

    public static final DismissDialogListener DISMISS_SIMPLE = new DismissDialogListener(0);

    public static final DismissDialogListener DISMISS_MAIN = new DismissDialogListener(1);

    public static final DismissDialogListener DISMISS_OTHER = new DismissDialogListener(2);

    public final int mode;

    public DismissDialogListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (mode) {
            default:
                dialogInterface.dismiss();
                break;

            case 1:
                dialogInterface.dismiss();
                break;

            case 0:
                dialogInterface.dismiss();
                break;
        }
    }
}
