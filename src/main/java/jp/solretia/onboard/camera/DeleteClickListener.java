/*
 * Click handler for the delete button of ListActivity; it holds the activity it reports each click
 * to.
 */
package jp.solretia.onboard.camera;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    final ListActivity activity;

    DeleteClickListener(final ListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View button) {
        // Deletion goes through confirmDelete; the clicked view is not used.
        activity.confirmDelete();
    }
}
