/*
 * Turns each setting item, in array order, into a header for a preference activity. Each header
 * gets the item's title resource and a one-space summary. It opens the item's fragment by class
 * name, or opens the intent of the item's controller when that controller is an IntentSetting.
 * SettingsActivity.buildHeaders calls it and passes the activity as both the Activity and the
 * PreferenceHost.
 */
package jp.solretia.common.preference;

import android.preference.PreferenceActivity.Header;

import java.util.List;

class HeaderBuilder {
    final SettingsActivity activity;
    
    HeaderBuilder(SettingsActivity parent) {
        // Activityの参照先
        this.activity = parent;
    }

    protected void addHeaders(List<Header> target, SettingItem[] settings) {
        int i;
        
        for (i = 0; i < settings.length; i++) {
            Header header = new Header();
            header.titleRes = settings[i].getTitleRes();
            header.summary = " ";

            Class<?> settingClass = settings[i].getSettingClass();

            // 型キャストする
            Class<? extends IntentSetting> ctrl = null;
            try {
                // asSubclass throws ClassCastException for a class that cannot be assigned to
                // IntentSetting; the catch turns that into null, so the item falls back to its
                // fragment.
                ctrl = settingClass.asSubclass(IntentSetting.class);
            } catch (ClassCastException e) {
                ctrl = null;
            }

            // ctrlを作成してキャストする
            SettingController c = null;
            IntentSetting ctrlIntent = null;
            if (ctrl != null) {
                // A controller is built only for IntentSetting classes, so fragment items never
                // get one here.
                c = settings[i].createController(activity, activity);
                if (c != null && (c instanceof IntentSetting)) {
                    ctrlIntent = (IntentSetting) c;
                }
            }
            if (ctrlIntent == null) {
                // isValidFragment compares against this same fully qualified name.
                header.fragment = settings[i].getFragmentClass().getName();
            } else {
                header.intent = ctrlIntent.getIntent();
            }

            target.add(header);
        }
    }
}
