/*
 * A preference activity that shows the setting items a subclass returns from getSettings.
 * fromHeaders records whether onBuildHeaders ran during PreferenceActivity.onCreate; in that case
 * headers come from HeaderBuilder. Otherwise setupSelected either runs the controller of the item
 * named by the "setting" extra on this activity, or builds a root list of those items. Lifecycle
 * calls go to that controller if one exists.
 */
package jp.solretia.common.preference;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.io.Serializable;
import java.util.List;

public abstract class SettingsActivity extends PreferenceActivity implements PreferenceHost {
    /**
     * Set by onBuildHeaders. onCreate clears it before super.onCreate and reads it afterwards.
     */
    private boolean fromHeaders = false;
    /**
     * State from the latest onCreate, handed to the controller's onCreate in setupSelected.
     */
    private Bundle savedState = null;
    /**
     * Non-null only when one item's controller runs directly on this activity.
     */
    protected SettingController controller = null;

    protected void setupSelected(Bundle savedInstanceState) {
        SettingItem[] settings;
        Serializable serial;
        Class<?> ctrl;
        int i;

        controller = null;

        // ctrlを作成
        settings = getSettings();
        // The extra is a Class, as the intents built below put it. A missing extra or any other
        // Serializable leaves controller null, so the root list is shown.
        serial = getIntent().getSerializableExtra("setting");
        if (serial != null && (serial instanceof Class<?>)) {
            Class<?> settingClass = (Class<?>) serial;

            // 型キャストする
            ctrl = null;
            try {
                ctrl = settingClass.asSubclass(SettingController.class);
            } catch (ClassCastException e) {
                ctrl = null;
            }
            if (ctrl != null) {
                for (i = 0; i < settings.length; i++) {
                    // Matching uses exact class equality, and the first match wins and sets the
                    // title. No match, or a null from createController, falls through to the list.
                    if (ctrl.equals(settings[i].getSettingClass())) {
                        // マッチしたので、ここで中止
                        setTitle(settings[i].getTitleRes());
                        controller = settings[i].createController(this, this);
                        break;
                    }
                }
            }
        }

        // Example: three items and no extra give a root screen with three children. Tapping the
        // second one opens this activity class again with that item's setting class as the extra,
        // so the new instance takes the single-item branch above.
        if (controller == null) {
            PreferenceManager mgr = getPreferenceManager();
            PreferenceScreen root = mgr.createPreferenceScreen(this);
            for (i = 0; i < settings.length; i++) {
                PreferenceScreen scr = mgr.createPreferenceScreen(this);
                scr.setTitle(settings[i].getTitleRes());

                Class<?> settingClass = settings[i].getSettingClass();

                // 型キャストする
                ctrl = null;
                try {
                    // A class that cannot be assigned to IntentSetting throws, and the catch makes
                    // it null, so the entry relaunches this activity instead.
                    ctrl = settingClass.asSubclass(IntentSetting.class);
                } catch (ClassCastException e) {
                    ctrl = null;
                }

                // ctrlを作成してキャストする
                SettingController c = null;
                IntentSetting ctrlIntent = null;
                if (ctrl != null) {
                    c = settings[i].createController(this, this);
                    if (c != null && (c instanceof IntentSetting)) {
                        ctrlIntent = (IntentSetting) c;
                    }
                }

                Intent intent;
                if (ctrlIntent == null) {
                    // getClass keeps the concrete subclass, so the new instance gets the same
                    // getSettings array.
                    intent = new Intent(this, this.getClass());
                    intent.putExtra("setting", settingClass);
                } else {
                    intent = ctrlIntent.getIntent();
                }
                scr.setIntent(intent);
                root.addItemFromInflater(scr);
            }
            setPreferenceScreen(root);
        } else {
            // The controller runs on this activity as its PreferenceHost and receives the state
            // kept in onCreate.
            controller.onCreate(savedState);
        }
    }

    @TargetApi(11)
    protected void buildHeaders(List<Header> target) {
        SettingItem[] settings;
        settings = getSettings();
        new HeaderBuilder(this).addHeaders(target, settings);
    }

    // ----------------------------------------------------------------------
    // 派生クラスが実装するメソッド
    // ----------------------------------------------------------------------

    protected abstract SettingItem[] getSettings();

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

    /** 登録済みのフラグメントのみ許可 */
    @TargetApi(19)
    @Override
    protected boolean isValidFragment(String fragmentName) {
        boolean ret;
        SettingItem[] settings;
        int i;

        ret = false;
        settings = getSettings();
        for (i = 0; i < settings.length; i++) {
            // A name not returned by any item's getFragmentClass yields false, so the platform
            // will not open that fragment.
            if (fragmentName.equals(settings[i].getFragmentClass().getName())) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    @TargetApi(11)
    @Override
    public void onBuildHeaders(List<Header> target) {
        // Set before the headers are built, so onCreate sees it after super.onCreate returns.
        fromHeaders = true;
        buildHeaders(target);
    }

    /** onCreateを実装します */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared first, so only an onBuildHeaders call made during super.onCreate can set it.
        fromHeaders = false;
        savedState = savedInstanceState;
        controller = null;
        super.onCreate(savedInstanceState);
        if (!fromHeaders) {
            // A null preference manager also counts as header mode, so setupSelected never runs
            // without one.
            if (getPreferenceManager() == null) {
                fromHeaders = true;
            }
        }
        if (!fromHeaders) {
            setupSelected(savedState);
        }
    }

    /** onDestroyを実装します */
    @Override
    protected void onDestroy() {
        if (controller != null) {
            controller.onDestroy();
        }
        // Dropped after its onDestroy, so no later call reaches it.
        controller = null;
        super.onDestroy();
    }

    /** onPauseを実装します */
    @Override
    protected void onPause() {
        if (controller != null) {
            // The controller pauses and stops before the activity does, and starts and resumes
            // after it, keeping the two in nested order.
            controller.onPause();
        }
        super.onPause();
    }

    /** onResumeを実装します */
    @Override
    protected void onResume() {
        super.onResume();
        if (controller != null) {
            controller.onResume();
        }
    }

    /** onStartを実装します */
    @Override
    protected void onStart() {
        super.onStart();
        if (controller != null) {
            controller.onStart();
        }
    }

    /** onStopを実装します */
    @Override
    protected void onStop() {
        if (controller != null) {
            controller.onStop();
        }
        super.onStop();
    }
}
