/*
 * Passes each text edit on to its NumberPickerPreference; only onTextChanged does any work.
 */
package jp.solretia.common.preference;

import android.text.Editable;
import android.text.TextWatcher;

class TextChangeListener implements TextWatcher {

  final NumberPickerPreference preference;

  TextChangeListener(NumberPickerPreference preference) {
    this.preference = preference;
  }

  // TextWatcher methods

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Called while the edit is applied: s already holds the new text, and count characters from
    // start replaced before old ones.
    preference.applyTextInput(s, start, before, count);
  }

  @Override
  public void afterTextChanged(Editable s) {
  }
}
