/*
 * Run by AlertDialog after it is dismissed, when the pressed button supplied it.
 */
package com.brasavex.asracoags;

interface AlertDialogCallback {
    void ButtonPressed();
}
