/*
 * A preference fragment that, when attached to a SettingsActivity, finds the first item whose
 * fragment class is exactly its own class. It then creates that item's controller with the
 * activity and itself as host. The controller receives onCreate, onStart, onResume, onPause,
 * onStop and onDestroy after or before the fragment's own calls, and it is dropped in onDetach.
 * Under any other activity, or with no matching item, the fragment runs with no controller.
 */
package jp.solretia.common.preference;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

@TargetApi(11)
public abstract class SettingsFragment extends PreferenceFragment implements PreferenceHost {
    /**
     * Set in onAttach and cleared in onDetach.
     */
    protected Activity activity = null;
    protected SettingController controller = null;

    // ----------------------------------------------------------------------
    // オーバーライドメソッド
    // ----------------------------------------------------------------------

    /** 公開制御 */
    @Override
    public void addPreferencesFromResource(int preferencesResId) {
        super.addPreferencesFromResource(preferencesResId);
    }

    /** 公開制御 */
    @Override
    public Preference findPreference(CharSequence key) {
        return super.findPreference(key);
    }

    /** 公開制御 */
    @Override
    public PreferenceManager getPreferenceManager() {
        return super.getPreferenceManager();
    }

    @Override
    public void onAttach(Activity activity) {
        SettingsActivity parent;

        this.activity = activity;
        // Cleared so a re-attached fragment never keeps a controller from an earlier activity.
        controller = null;
        if (this.activity == null || !(this.activity instanceof SettingsActivity)) {
            parent = null;
        } else {
            parent = (SettingsActivity) this.activity;
        }
        if (parent != null) {
            SettingItem[] settings = parent.getSettings();
            for (int i = 0; i < settings.length; i++) {
                // Exact equality, so a subclass of a registered fragment class does not match.
                if (settings[i].getFragmentClass().equals(this.getClass())) {
                    controller = settings[i].createController(this.activity, this);
                    break;
                }
            }
        }
        super.onAttach(activity);
    }

    /** onCreateを実装します */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (controller != null) {
            // Runs after the fragment's own onCreate, with the same saved state.
            controller.onCreate(savedInstanceState);
        }
    }

    /** onDestroyを実装します */
    @Override
    public void onDestroy() {
        if (controller != null) {
            controller.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Only the references are dropped here, because the controller's onDestroy already ran in
        // onDestroy.
        controller = null;
        activity = null;
        super.onDetach();
    }

    /** onPauseを実装します */
    @Override
    public void onPause() {
        if (controller != null) {
            controller.onPause();
        }

        super.onPause();
    }

    /** onResumeを実装します */
    @Override
    public void onResume() {
        super.onResume();

        if (controller != null) {
            controller.onResume();
        }
    }

    /** onStartを実装します */
    @Override
    public void onStart() {
        super.onStart();

        if (controller != null) {
            controller.onStart();
        }
    }

    /** onStopを実装します */
    @Override
    public void onStop() {
        if (controller != null) {
            controller.onStop();
        }

        super.onStop();
    }
}
