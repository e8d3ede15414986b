/*
 * Every public method funnels into show(). It builds an AlertDialog whose buttons start with null
 * handlers, shows it, and only then attaches the given listeners to the button views. The public
 * variants differ only in the arguments they fix. showMessage uses the platform's OK text and one
 * button. showWarning, showChoice and showRetry have no title and stay cancelable. showConfirm and
 * showUpdateDialog make the same call and have no negative button.
 */
package helpers;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.ui.handlers.DismissDialogListener;

/**
 * Alert dialogs with a message, an optional title and one or two buttons. A button runs only its
 * listener: the dialog closes when the listener dismisses it (or on back, if cancelable).
 */
public final class Dialogs {

    /**
     * A null title or negative text leaves that title or button out of the dialog. A null listener
     * leaves its button with the builder's handler, which closes the dialog on a tap.
     */
    private static void show(Context context, String message, String title, String positive,
                             DialogInterface.OnClickListener positiveListener, String negative,
                             DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, null)
                .setNegativeButton(negative, null)
                .setCancelable(cancelable)
                .create();
        // This must run before bind. The button views exist only once the dialog is shown, so
        // getButton would return null before this call.
        dialog.show();
        bind(dialog, DialogInterface.BUTTON_POSITIVE, positiveListener);
        bind(dialog, DialogInterface.BUTTON_NEGATIVE, negativeListener);
    }

    /**
     * Setting the view's own click listener replaces the handler that closes the dialog after any
     * tap. The listener gets the same dialog and button id that a builder listener would get.
     */
    private static void bind(AlertDialog dialog, int which, DialogInterface.OnClickListener listener) {
        if (listener != null) {
            dialog.getButton(which).setOnClickListener(v -> listener.onClick(dialog, which));
        }
    }

    public static void showMessage(Context context, String message) {
        show(context, message, null, context.getString(android.R.string.ok), DismissDialogListener.DISMISS_SIMPLE, null, null, true);
    }

    public static void showWarning(Context context, String message, String button, DialogInterface.OnClickListener listener) {
        show(context, message, null, button, listener, null, null, true);
    }

    public static void showChoice(Context context, String message, String positive, DialogInterface.OnClickListener positiveListener,
                                  String negative, DialogInterface.OnClickListener negativeListener) {
        show(context, message, null, positive, positiveListener, negative, negativeListener, true);
    }

    public static void showRetry(Context context, String message, String retry, DialogInterface.OnClickListener retryListener,
                                 String exit, DialogInterface.OnClickListener exitListener) {
        show(context, message, null, retry, retryListener, exit, exitListener, true);
    }

    /**
     * With cancelable false, back and outside taps leave the dialog open, so only the button's
     * listener can close it.
     */
    public static void showConfirm(Context context, String message, String title, String button,
                                   DialogInterface.OnClickListener listener, boolean cancelable) {
        show(context, message, title, button, listener, null, null, cancelable);
    }

    public static void showUpdateDialog(Context context, String message, String title, String button,
                                        DialogInterface.OnClickListener listener, boolean cancelable) {
        show(context, message, title, button, listener, null, null, cancelable);
    }

    public static void showDialog(Context context, String message, String title, String positive,
                                  DialogInterface.OnClickListener positiveListener, String negative,
                                  DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        show(context, message, title, positive, positiveListener, negative, negativeListener, cancelable);
    }

    public static void showActionDialog(Context context, String message, String title, String action,
                                        DialogInterface.OnClickListener actionListener, String close,
                                        DialogInterface.OnClickListener closeListener, boolean cancelable) {
        show(context, message, title, action, actionListener, close, closeListener, cancelable);
    }
}
