/*
 * Receives CameraClient callbacks on the Binder side and passes them to the subclass's methods.
 * asInterface hands a caller either the object itself, when it lives in the same process, or a
 * CameraClientProxy that turns calls into transactions. onTransact reads each parcel in the order
 * the proxy wrote it: the interface token, then, for an object argument, a presence flag and the
 * object. The callback cases write nothing to reply, matching the proxy's one-way calls.
 */
package jp.solretia.onboard.camera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class CameraClientStub extends Binder implements CameraClient
{
    public IBinder asBinder()
    {
        return this;
    }

    /**
     * Returns null for a null binder; the local lookup lets same-process callers skip parceling
     * entirely.
     */
    public static CameraClient asInterface(IBinder obj)
    {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin!=null && iin instanceof CameraClient) {
            return ((CameraClient)iin);
        }
        return new CameraClientProxy(obj);
    }

    private static final String DESCRIPTOR = "jp.solretia.onboard.camera.ICameraClient";

    /**
     * Proxy and stub share these constants, so each value only has to stay distinct.
     */
    static final int TRANSACTION_onStateChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);

    static final int TRANSACTION_onRecordListChanged = (IBinder.FIRST_CALL_TRANSACTION + 1);

    static final int TRANSACTION_onStop = (IBinder.FIRST_CALL_TRANSACTION + 2);

    public CameraClientStub()
    {
        // Registering the descriptor is what lets queryLocalInterface in asInterface find this
        // object.
        this.attachInterface(this, DESCRIPTOR);
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        switch (code)
        {
            case INTERFACE_TRANSACTION:
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            case TRANSACTION_onStateChanged:
            {
                // Throws SecurityException when the parcel's token differs from DESCRIPTOR, before
                // any argument is read.
                data.enforceInterface(DESCRIPTOR);
                CameraState _arg0;
                int _t = data.readInt();
                if (_t!=0) {
                    _arg0 = CameraState.CREATOR.createFromParcel(data);
                }
                else {
                    _arg0 = null;
                }
                onStateChanged(_arg0);
                return true;
            }

            case TRANSACTION_onRecordListChanged:
            {
                data.enforceInterface(DESCRIPTOR);
                RecordList _arg0;
                int _t = data.readInt();
                if (_t!=0) {
                    _arg0 = RecordList.CREATOR.createFromParcel(data);
                }
                else {
                    _arg0 = null;
                }
                onRecordListChanged(_arg0);
                return true;
            }

            case TRANSACTION_onStop:
            {
                data.enforceInterface(DESCRIPTOR);
                onStop();
                return true;
            }

            default: {
                // Unknown codes go to Binder's default handling, which returns false for codes it
                // doesn't know.
                return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
