/*
 * Callbacks a camera service delivers to a client: record list changes, state changes and a stop
 * notice.
 */
package jp.solretia.onboard.camera;

import android.os.IInterface;
import android.os.RemoteException;

public interface CameraClient extends IInterface {
    void onRecordListChanged(RecordList recordList) throws RemoteException;

    void onStateChanged(CameraState cameraState) throws RemoteException;

    void onStop() throws RemoteException;
}
