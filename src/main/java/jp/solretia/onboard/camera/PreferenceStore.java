/*
 * Keeps two copies of camera settings, a working one loaded on first use and a saved snapshot, and
 * announces changes with a local broadcast. Both copies are read and written under the instance
 * lock, while broadcastChange runs outside it. commit reads saved without a null check, so init or
 * copyTo has to run first.
 */
package jp.solretia.onboard.camera;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class PreferenceStore {

    protected BaseApplication context = null;

    protected CameraSettings working = null;

    public CameraSettings saved = null;

    protected PreferenceStore(BaseApplication baseApplication) {
        context = baseApplication;
        working = null;
        saved = null;
    }

    protected void init() {

        synchronized (this) {

            // Loading happens once; later calls keep the values already in memory.
            if (working == null) {

                working = new CameraSettings();
                working.load(this.context);
                saved = new CameraSettings(working);
            }

        }

    }

    protected void copyTo(CameraSettings aTo) {

        synchronized (this) {

            if (working == null) {
                // The lock is reentrant, so calling init while holding it does not block.
                init();
            }

            aTo.copyFrom(this.working);
        }
    }

    protected void commit() {

        synchronized (this) {

            if (saved.isSameAs(working)) {
                return;
            }

            working.copyFrom(saved);
        }

        // Sent after leaving the lock, and only when the two copies differed.
        broadcastChange();
    }

    protected void broadcastChange() {
        Intent intent = new Intent();
        intent.setAction("jp.solretia.onboard.camera.action.PREFERENCE_CHANGE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
};
