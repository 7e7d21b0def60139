/*
 * Receives CameraService calls on the Binder side and dispatches them to the subclass's
 * implementation. asInterface returns the object itself for same-process callers and otherwise
 * wraps the binder in a CameraServiceProxy. Each transaction checks the interface token, reads its
 * arguments in the order the caller wrote them, calls the method, then writes a no-exception
 * status and, for connect only, the returned long. connect receives the client's callback binder
 * and turns it into a CameraClient, so the service can call back through CameraClientStub's
 * one-way proxy.
 */
package jp.solretia.onboard.camera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class CameraServiceStub extends Binder implements CameraService
{
    public IBinder asBinder()
    {
        return this;
    }

    /**
     * A null binder gives null; a local object is returned directly, so its calls skip parceling.
     */
    public static CameraService asInterface(IBinder obj)
    {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin!=null && iin instanceof CameraService) {
            return ((CameraService)iin);
        }
        return new CameraServiceProxy(obj);
    }

    private static final String DESCRIPTOR = "jp.solretia.onboard.camera.ICameraService";

    /**
     * Codes run from FIRST_CALL_TRANSACTION plus 0 to plus 6 and must stay distinct; the calling
     * side has to send the same value for each method.
     */
    static final int TRANSACTION_connect = (IBinder.FIRST_CALL_TRANSACTION + 0);

    static final int TRANSACTION_disconnect = (IBinder.FIRST_CALL_TRANSACTION + 1);

    static final int TRANSACTION_resume = (IBinder.FIRST_CALL_TRANSACTION + 2);

    static final int TRANSACTION_pause = (IBinder.FIRST_CALL_TRANSACTION + 3);

    static final int TRANSACTION_startRecording = (IBinder.FIRST_CALL_TRANSACTION + 4);

    static final int TRANSACTION_stopRecording = (IBinder.FIRST_CALL_TRANSACTION + 5);

    static final int TRANSACTION_updateRecordList = (IBinder.FIRST_CALL_TRANSACTION + 6);

    public CameraServiceStub()
    {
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

            case TRANSACTION_connect:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                CameraClient _arg1;
                // A null binder yields a null client; a binder from another process becomes a
                // CameraClientProxy whose callbacks are one-way.
                _arg1 = CameraClientStub.asInterface(data.readStrongBinder());
                long _result = this.connect(_arg0, _arg1);
                // The status must come before the result, so the reply reads as the no-exception
                // marker followed by the long id.
                reply.writeNoException();
                reply.writeLong(_result);
                return true;
            }

            case TRANSACTION_disconnect:
            {
                data.enforceInterface(DESCRIPTOR);
                long _arg0;
                _arg0 = data.readLong();
                this.disconnect(_arg0);
                // Even void calls write a status, so a waiting caller can tell the call completed
                // without an exception.
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_resume:
            {
                data.enforceInterface(DESCRIPTOR);
                long _arg0;
                _arg0 = data.readLong();
                this.resume(_arg0);
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_pause:
            {
                data.enforceInterface(DESCRIPTOR);
                long _arg0;
                _arg0 = data.readLong();
                this.pause(_arg0);
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_startRecording:
            {
                data.enforceInterface(DESCRIPTOR);
                long _arg0;
                _arg0 = data.readLong();
                this.startRecording(_arg0);
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_stopRecording:
            {
                data.enforceInterface(DESCRIPTOR);
                long _arg0;
                _arg0 = data.readLong();
                this.stopRecording(_arg0);
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_updateRecordList:
            {
                data.enforceInterface(DESCRIPTOR);
                long _arg0;
                _arg0 = data.readLong();
                RecordList _arg1;
                // Flag 0 means the caller sent null; any other value means a RecordList parcel
                // follows.
                int _t = data.readInt();
                if (_t!=0) {
                    _arg1 = RecordList.CREATOR.createFromParcel(data);
                }
                else {
                    _arg1 = null;
                }
                this.updateRecordList(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }

            default: {
                // Codes outside the seven above fall back to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            }
        }
    }

}
