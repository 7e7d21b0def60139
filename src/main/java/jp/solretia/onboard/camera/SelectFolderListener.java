/*
 * Click handler that takes the StorageInfo stored as the clicked view's tag and passes it to the
 * preference's selectStorage.
 */
package jp.solretia.onboard.camera;

import android.view.View;

class SelectFolderListener implements View.OnClickListener {
    final RecordFolderPreference folderPreference;

    SelectFolderListener(RecordFolderPreference preference) {
        folderPreference = preference;
    }

    @Override
    public void onClick(View view) {
        // The cast throws if the view carries a tag of another type.
        StorageInfo storage = (StorageInfo)view.getTag();
        folderPreference.selectStorage(storage);
    }
}
