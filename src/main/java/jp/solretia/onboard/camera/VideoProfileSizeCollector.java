/*
 * Collects the video frame sizes of the CamcorderProfile for each quality from ValueTableFactory
 * into a GrowableArray of {width, height} pairs. The pairs are sorted by height, then width, and
 * duplicates are dropped. The camera parameters argument is not read here.
 */
package jp.solretia.onboard.camera;

import android.hardware.Camera;
import android.media.CamcorderProfile;

import jp.solretia.common.codec.GrowableArray;

class VideoProfileSizeCollector {
    public void collectProfileSizes(GrowableArray sizes, Camera.Parameters params) {
        int[] qualities = ValueTableFactory.createValueTable();
        for (int quality : qualities) {
            CamcorderProfile profile = null;
            try {
                // If CamcorderProfile.get throws, or the profile stays null, that quality is
                // skipped and the loop goes on.
                profile = CamcorderProfile.get(quality);
            }
            catch (Exception e) {
            }
            if (profile == null) {
                continue;
            }
            int i = 0;
            boolean found = false;
            while (i < sizes.size()) {
                int[] x = (int[]) sizes.get(i);
                // The scan stops at the first pair that is taller, as tall and wider, or equal.
                // For example, a 720x480 profile into {640x480, 1280x720} passes index 0 and is
                // inserted at index 1.
                if (profile.videoFrameHeight < x[1]) {
                    found = false;
                    break;
                }
                if (profile.videoFrameHeight == x[1]) {
                    if (profile.videoFrameWidth < x[0]) {
                        found = false;
                        break;
                    }
                    if (profile.videoFrameWidth == x[0]) {
                        found = true;
                        break;
                    }
                }
                i = i + 1;
            }

            if (!found) {
                int[] newSize = {profile.videoFrameWidth, profile.videoFrameHeight};
                sizes.insert(i, newSize);
            }
        }
    }
}
