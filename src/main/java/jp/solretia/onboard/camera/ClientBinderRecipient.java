/*
 * Ties one camera client's binder to the service. When the client's process dies, binderDied asks
 * the service's binder to disconnect that client's id. linkToDeath arms the watch and
 * unlinkFromDeath removes it. The constructor reads the binder from client.asBinder(), so the
 * client must not be null.
 */
package jp.solretia.onboard.camera;

import android.os.IBinder;
import android.os.RemoteException;

public class ClientBinderRecipient implements IBinder.DeathRecipient {

    final AbstractCameraService service;

    protected long clientId = -1;
    protected int clientFlags = 0;
    protected CameraClient client = null;
    protected IBinder binder = null;
    protected boolean linked = false;

    protected ClientBinderRecipient(AbstractCameraService service, long clientId, int flags, CameraClient client) {
        this.service = service;
        this.clientId = clientId;
        this.clientFlags = flags;
        this.client = client;
        this.binder = client.asBinder();
    }

    protected void linkToDeath() throws RemoteException {
        this.binder.linkToDeath(this, 0);
    }

    protected void unlinkFromDeath() {
        this.binder.unlinkToDeath(this, 0);
    }

    @Override
    public void binderDied() {
        try {
            // A RemoteException from the disconnect is ignored, so a failed disconnect is dropped
            // silently.
            this.service.binder.disconnect(this.clientId);
        } catch(RemoteException ex) {
        }
    }
}
