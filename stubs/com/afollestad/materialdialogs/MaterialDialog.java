package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for the dialog library's MaterialDialog (served only on the pre-AndroidX support
 * library), with the members the app calls: a confirmation dialog with a title, a message and
 * two buttons, shown as a platform AlertDialog. Each button calls its callback with this dialog
 * and the pressed DialogAction.
 */
public class MaterialDialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    private AlertDialog dialog;

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final AlertDialog.Builder builder;
        private final MaterialDialog materialDialog = new MaterialDialog();
        private CharSequence positiveText;
        private CharSequence negativeText;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNegative;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        /** The title. */
        public Builder title(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        /** The message. */
        public Builder content(CharSequence content) {
            builder.setMessage(content);
            return this;
        }

        /** The positive button's text. */
        public Builder positiveText(CharSequence text) {
            positiveText = text;
            return this;
        }

        /** The negative button's text. */
        public Builder negativeText(CharSequence text) {
            negativeText = text;
            return this;
        }

        /** Called when the positive button is pressed. */
        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        /** Called when the negative button is pressed. */
        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        /** Builds and shows the dialog. */
        public MaterialDialog show() {
            if (positiveText != null) {
                builder.setPositiveButton(positiveText, (d, w) -> call(onPositive, DialogAction.POSITIVE));
            }
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, (d, w) -> call(onNegative, DialogAction.NEGATIVE));
            }
            materialDialog.dialog = builder.create();
            materialDialog.dialog.show();
            return materialDialog;
        }

        private void call(SingleButtonCallback callback, DialogAction which) {
            if (callback != null) {
                callback.onClick(materialDialog, which);
            }
        }
    }
}
