/*
 * Sends each CameraClient callback across a Binder as a one-way transaction. The parcel holds the
 * interface token, then, for an object argument, an int flag of 1 or 0, followed by the object's
 * own parcel form when the flag is 1. FLAG_ONEWAY with a null reply means each call returns
 * without waiting for the receiver and gets no result back. Write order and transaction codes must
 * match what CameraClientStub reads.
 */
package jp.solretia.onboard.camera;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class CameraClientProxy implements CameraClient {

    private android.os.IBinder remote;

    CameraClientProxy(android.os.IBinder remote)
    {
        this.remote = remote;
    }

    public IBinder asBinder()
    {
        return remote;
    }

    private static final String DESCRIPTOR = "jp.solretia.onboard.camera.ICameraClient";

    public void onStateChanged(CameraState cameraState) throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        try {
            // The receiving stub checks this token with enforceInterface, so DESCRIPTOR must equal
            // the stub's string exactly.
            _data.writeInterfaceToken(DESCRIPTOR);
            if (cameraState!=null) {
                _data.writeInt(1);
                cameraState.writeToParcel(_data, 0);
            }
            else {
                // A null argument travels as flag 0 alone, and the stub turns it back into null.
                _data.writeInt(0);
            }
            remote.transact(CameraClientStub.TRANSACTION_onStateChanged, _data, null,
                    android.os.IBinder.FLAG_ONEWAY);
        } finally {
            // Recycling in finally returns the parcel to the pool even when transact throws.
            _data.recycle();
        }
    }

    public void onRecordListChanged(RecordList recordList) throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            if (recordList!=null) {
                _data.writeInt(1);
                recordList.writeToParcel(_data, 0);
            }
            else {
                _data.writeInt(0);
            }
            remote.transact(CameraClientStub.TRANSACTION_onRecordListChanged, _data, null,
                    android.os.IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    public void onStop() throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(CameraClientStub.TRANSACTION_onStop, _data, null,
                    android.os.IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }
}
