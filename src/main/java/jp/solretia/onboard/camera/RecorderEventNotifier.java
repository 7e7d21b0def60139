/*
 * Turns recorder callbacks into intents addressed to the service's own class and sends them with
 * startService, so each event reaches the service as a start command under one of three action
 * strings. The callback values travel as extras. A SecurityException from startService is
 * swallowed, so a refused delivery drops that event silently.
 */
package jp.solretia.onboard.camera;

import android.content.Intent;

class RecorderEventNotifier implements RecorderListener {
    final AbstractCameraService service;

    RecorderEventNotifier(AbstractCameraService service) {
        this.service = service;
    }

    @Override
    public void onRecordError(int errorNo, boolean continued) {
        Intent intent = new Intent();
        // Using this.service.getClass() targets the runtime subclass of AbstractCameraService.
        intent.setClass(this.service, this.service.getClass());
        intent.setAction("jp.solretia.onboard.camera.cameraservice.action.ACTION_RECORD_ERROR");
        intent.putExtra("errorno", errorNo);
        intent.putExtra("continueFlg", continued);
        try {
            service.startService(intent);
        } catch(SecurityException ex) {
        }
    }

    @Override
    public void onRecordStarted(float[] orientation, float[] position, long startDatetime, long startTick) {
        // Only the first two elements of each array are read: orientation gives azimuth then
        // rotation, and position gives latitude then longitude. A shorter array throws.
        float azimuth = orientation[0];
        float rotation = orientation[1];
        float latitude = position[0];
        float longitude = position[1];
        Intent intent = new Intent();
        intent.setClass(this.service, this.service.getClass());
        intent.setAction("jp.solretia.onboard.camera.cameraservice.action.ACTION_RECORD_STARTED");
        intent.putExtra("azimuth", azimuth);
        intent.putExtra("rotation", rotation);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("startDatetime", startDatetime);
        intent.putExtra("startTick", startTick);
        try {
            service.startService(intent);
        } catch(SecurityException ex) {
        }

    }

    @Override
    public void onOrientationChanged(float[] orientation, float[] position) {
        float azimuth = orientation[0];
        float rotation = orientation[1];
        float latitude = position[0];
        float longitude = position[1];
        Intent intent = new Intent();
        intent.setClass(this.service, this.service.getClass());
        // Carries the same orientation and position extras as the start event, without the start
        // time or tick.
        intent.setAction("jp.solretia.onboard.camera.cameraservice.action.ACTION_LOCATION_CHANGE");
        intent.putExtra("azimuth", azimuth);
        intent.putExtra("rotation", rotation);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        try {
            service.startService(intent);
        } catch(SecurityException ex) {
        }
    }

}
