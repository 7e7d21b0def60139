/*
 * Handles the positive button of the delete confirmation dialog. It marks the chosen rows of
 * ListActivity as being deleted, redraws the list, and hands the list it captured at construction
 * to the poller.
 */
package jp.solretia.onboard.camera;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final ListActivity activity;
    RecordList list;

    ConfirmDeleteListener(ListActivity activity, RecordList list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // On confirmation, all-delete mode ends and every item marked 1 becomes -1 before the
        // redraw.
        activity.allDelete = false;
        // A null records skips the marking step; the refresh and the send to the poller still run.
        if (activity.records != null) {
            for (int i = 0; i < activity.records.size(); i++) {
                ListActivity.RecordItem item = (ListActivity.RecordItem) activity.records.get(i);
                if (item.deleteState == 1) {
                    // Only rows in state 1 change, so rows in any other state keep their value.
                    item.deleteState = -1;
                }
            }
        }
        activity.refreshList();
        // The poller receives the list captured at construction, not activity.records.
        activity.poller.sendRecords(list);
    }
}
