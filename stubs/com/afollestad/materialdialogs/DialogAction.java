package com.afollestad.materialdialogs;

/**
 * Stand-in for the dialog library's DialogAction (the library is served only on the pre-AndroidX
 * support library): which button of a MaterialDialog was pressed.
 */
public enum DialogAction {
    POSITIVE,
    NEGATIVE
}
