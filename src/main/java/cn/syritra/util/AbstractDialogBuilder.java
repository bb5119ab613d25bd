/*
 * Builds an AlertDialog from a title, a custom view and two button labels, and sends both button
 * clicks through one listener to subclass hooks. Subclasses must supply the positive hook; the
 * negative hook does nothing unless overridden. The listener is created in the constructor, so
 * every dialog that buildDialog returns from one instance shares it.
 */
package cn.syritra.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public abstract class AbstractDialogBuilder {

    private String title;

    /**
     * Default labels used by the three-argument constructor; the five-argument constructor
     * replaces both.
     */
    private String positiveButton = "确定";

    private String cancelButton = "取消";

    private View view;

    private Context context;

    private DialogInterface.OnClickListener listener;

    public abstract void positiveButtonClick(DialogInterface dialog, int which);

    public void negativeButtonClick(DialogInterface dialog, int which) {}

    public AbstractDialogBuilder(String title, View view, Context context) {
        this.title = title;
        this.view = view;
        this.context = context;

        // buildOnClickListener is public and can be overridden, but it runs here before any
        // subclass constructor body, so an override would see subclass fields still at their
        // defaults.
        listener = buildOnClickListener();
    }

    public AbstractDialogBuilder(String title, View view, Context context,
            String positiveButton, String cancelButton) {
        this.title = title;
        this.view = view;
        this.context = context;
        this.positiveButton = positiveButton;
        this.cancelButton = cancelButton;

        listener = buildOnClickListener();
    }

    public AlertDialog buildDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        dialogBuilder.setView(view);
        dialogBuilder.setTitle(title);

        dialogBuilder.setPositiveButton(positiveButton, listener);
        dialogBuilder.setNegativeButton(cancelButton, listener);

        return dialogBuilder.create();
    }

    public DialogInterface.OnClickListener buildOnClickListener() {
        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The which value tells the buttons apart; a click with any other value, such as a
                // neutral button, matches neither check and is ignored.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    positiveButtonClick(dialog, which);
                }
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    negativeButtonClick(dialog, which);
                }
            }
        };
    }
}
