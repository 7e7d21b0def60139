package jp.solretia.onboard.camera;

// 地図アクティベートリスナ(復旧時用)
class ActivateOnResumeListener implements com.google.android.gms.maps.l {
    /**
     * Registered from onResume; it forwards both callbacks to the frame, the same as the create
     * variant.
     */
    final OnboardMapFrame owner;
    ActivateOnResumeListener(OnboardMapFrame owner) {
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
