package jp.solretia.onboard.camera;

/**
 * Drawable resource ids; the same values as R.drawable.
 */
public final class DrawableIds {
    public static final int ic_2d = R.drawable.ic_2d;
    public static final int ic_3d = R.drawable.ic_3d;
    public static final int ic_center = R.drawable.ic_center;
    public static final int ic_cameranotification = R.drawable.ic_cameranotification;
}
