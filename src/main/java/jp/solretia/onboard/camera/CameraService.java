/*
 * Calls a client makes on the camera service: connect takes flags and a CameraClient callback and
 * returns a long, and each other method takes a long client id.
 */
package jp.solretia.onboard.camera;

import android.os.RemoteException;

public interface CameraService extends android.os.IInterface
{
    long connect(int flags, CameraClient client) throws RemoteException;

    void disconnect(long clientId) throws RemoteException;

    void resume(long clientId) throws RemoteException;

    void pause(long clientId) throws RemoteException;

    void startRecording(long clientId) throws RemoteException;

    void stopRecording(long clientId) throws RemoteException;

    void updateRecordList(long clientId, RecordList recordList) throws RemoteException;
}
