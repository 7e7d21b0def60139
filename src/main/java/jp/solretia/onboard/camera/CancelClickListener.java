/*
 * Dialog button listener: a click on any button cancels the dialog, so its cancel handling runs.
 */
package jp.solretia.onboard.camera;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener  {
    final ListActivity activity;

    CancelClickListener(ListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
