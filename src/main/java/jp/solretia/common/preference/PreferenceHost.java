/*
 * Declares loading preferences from an XML resource, finding a preference by key, and getting the
 * PreferenceManager.
 */
package jp.solretia.common.preference;

import android.preference.Preference;
import android.preference.PreferenceManager;

public interface PreferenceHost {

  public void addPreferencesFromResource(int preferencesResId);
  public Preference findPreference(CharSequence key);
  public PreferenceManager getPreferenceManager();
}
