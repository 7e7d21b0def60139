package jp.solretia.onboard.camera;

// 地図アクティベートリスナ(作成時用)
class ActivateOnCreateListener implements com.google.android.gms.maps.l {
    /**
     * Registered from onCreate; it forwards both callbacks to the frame, the same as the resume
     * variant.
     */
    final OnboardMapFrame owner;
    ActivateOnCreateListener(OnboardMapFrame owner) {
        this.owner = owner;
    }
    // デアクティベート
    @Override
    public void a() {
        owner.onDeactivate();
    }
    // アクティベート
    @Override
    public void a(com.google.android.gms.maps.m source) {
        owner.onActivate(source);
    }
}
