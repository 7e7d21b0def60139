/*
 * Client-side binder proxy for the camera service: each method writes the interface descriptor and
 * its arguments into a request parcel, runs a synchronous transaction with a fixed code, and reads
 * the reply. connect is the only call that returns a value, the client id, which later calls take
 * back to name the session. Codes 1 to 7 follow the method order shown, and the remote side has to
 * read arguments in the same order they are written here.
 */
package jp.solretia.onboard.camera;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

// Binder proxy that marshals calls to the remote camera service.
class CameraServiceProxy implements CameraService {
    /**
     * The remote object every transaction goes through; asBinder hands it back unchanged.
     */
    private IBinder binder;

    CameraServiceProxy(IBinder impl) {
        this.binder = impl;
    }

    @Override
    public long connect(int mode, CameraClient cameraClient) throws RemoteException {
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            // The descriptor goes first so the receiving stub can check that the parcel is meant
            // for this interface before it reads any argument.
            in.writeInterfaceToken("jp.solretia.onboard.camera.ICameraService");
            in.writeInt(mode);
            // A null client is sent as a null binder rather than failing locally.
            in.writeStrongBinder((cameraClient != null) ? cameraClient.asBinder() : null);
            // Flag 0 makes the call synchronous, so the reply parcel is filled when transact
            // returns.
            binder.transact(1, in, out, 0);
            // Rethrows an exception the service wrote into the reply, so a remote failure reaches
            // the caller before readLong runs.
            out.readException();
            return out.readLong();
        } finally {
            // Both parcels go back to the pool in finally, so they are recycled even when transact
            // or readException throws.
            out.recycle();
            in.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    @Override
    public void disconnect(long clientId) throws RemoteException {
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            in.writeInterfaceToken("jp.solretia.onboard.camera.ICameraService");
            in.writeLong(clientId);
            binder.transact(2, in, out, 0);
            out.readException();
        } finally {
            out.recycle();
            in.recycle();
        }
    }

    @Override
    public void resume(long clientId) throws RemoteException {
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            in.writeInterfaceToken("jp.solretia.onboard.camera.ICameraService");
            in.writeLong(clientId);
            binder.transact(3, in, out, 0);
            out.readException();
        } finally {
            out.recycle();
            in.recycle();
        }
    }

    @Override
    public void pause(long clientId) throws RemoteException {
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            in.writeInterfaceToken("jp.solretia.onboard.camera.ICameraService");
            in.writeLong(clientId);
            binder.transact(4, in, out, 0);
            out.readException();
        } finally {
            out.recycle();
            in.recycle();
        }
    }

    @Override
    public void startRecording(long clientId) throws RemoteException {
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            in.writeInterfaceToken("jp.solretia.onboard.camera.ICameraService");
            in.writeLong(clientId);
            binder.transact(5, in, out, 0);
            out.readException();
        } finally {
            out.recycle();
            in.recycle();
        }
    }

    @Override
    public void stopRecording(long clientId) throws RemoteException {
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            in.writeInterfaceToken("jp.solretia.onboard.camera.ICameraService");
            in.writeLong(clientId);
            binder.transact(6, in, out, 0);
            out.readException();
        } finally {
            out.recycle();
            in.recycle();
        }
    }

    @Override
    public void updateRecordList(long clientId, RecordList recordList) throws RemoteException {
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            in.writeInterfaceToken("jp.solretia.onboard.camera.ICameraService");
            in.writeLong(clientId);
            // An int marker, 1 for present and 0 for null, comes before the list so the receiver
            // knows whether list data follows.
            if (recordList != null) {
                in.writeInt(1);
                recordList.writeToParcel(in, 0);
            } else {
                in.writeInt(0);
            }
            // The remaining transactions return nothing beyond a possible exception.
            binder.transact(7, in, out, 0);
            out.readException();
        } finally {
            out.recycle();
            in.recycle();
        }
    }
}
