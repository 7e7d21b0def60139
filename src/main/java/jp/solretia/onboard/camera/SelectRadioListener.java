/*
 * Radio-button handler for RecordFolderPreference. The clicked view's tag is cast to StorageInfo
 * and passed to highlightStorage; a tag of any other type throws ClassCastException.
 */
package jp.solretia.onboard.camera;

import android.view.View;

class SelectRadioListener implements View.OnClickListener {
    final RecordFolderPreference folderPreference;

    SelectRadioListener(RecordFolderPreference preference) {
        folderPreference = preference;
    }

    @Override
    public void onClick(View view) {
        // The tag must hold a StorageInfo. The storage is only highlighted; nothing is deleted
        // here.
        StorageInfo storage = (StorageInfo)view.getTag();
        folderPreference.highlightStorage(storage);
    }
}
