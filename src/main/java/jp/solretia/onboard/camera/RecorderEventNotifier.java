package jp.solretia.onboard.camera;

import android.content.Intent;

/**
 * Turns recorder events into start commands sent to the service's own class, with one action per
 * event.
 */
class RecorderEventNotifier implements RecorderListener {
    final AbstractCameraService service;

    RecorderEventNotifier(AbstractCameraService service) {
        this.service = service;
    }

    @Override
    public void onFlagChanged(int errorNo, boolean continueFlg) {
        Intent intent = new Intent();
        intent.setClass(this.service, this.service.getClass());
        intent.setAction("jp.solretia.onboard.camera.cameraservice.action.ACTION_RECORD_ERROR");
        intent.putExtra("errorno", errorNo);
        intent.putExtra("continueFlg", continueFlg);
        try {
            service.startService(intent);
        } catch(SecurityException ex) {
        }
    }

    @Override
    public void onOrientationSampled(float[] rotationValues, float[] locationValues, long startDatetime, long startTick) {
        // Both arrays need at least two entries: azimuth and rotation, then latitude and
        // longitude. The values are sent as float extras.
        float azimuth = rotationValues[0];
        float rotation = rotationValues[1];
        float latitude = locationValues[0];
        float longitude = locationValues[1];
        Intent intent = new Intent();
        intent.setClass(this.service, this.service.getClass());
        intent.setAction("jp.solretia.onboard.camera.cameraservice.action.ACTION_RECORD_STARTED");
        intent.putExtra("azimuth", azimuth);
        intent.putExtra("rotation", rotation);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        // Only this event carries the start time and tick. onOrientationChanged sends the position
        // alone.
        intent.putExtra("startDatetime", startDatetime);
        intent.putExtra("startTick", startTick);
        try {
            service.startService(intent);
        } catch(SecurityException ex) {
        }

    }

    @Override
    public void onOrientationChanged(float[] rotationValues, float[] locationValues) {
        float azimuth = rotationValues[0];
        float rotation = rotationValues[1];
        float latitude = locationValues[0];
        float longitude = locationValues[1];
        Intent intent = new Intent();
        intent.setClass(this.service, this.service.getClass());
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
