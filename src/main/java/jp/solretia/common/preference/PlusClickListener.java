/*
 * Button click handler that asks the NumberPickerPreference to raise its dialog value by one,
 * stopping at maxValue.
 */
package jp.solretia.common.preference;

import android.view.View;

class PlusClickListener implements View.OnClickListener {

  final NumberPickerPreference preference;

  PlusClickListener(NumberPickerPreference preference) {
    this.preference = preference;
  }

  // OnClickListener methods

  @Override
  public void onClick(View v) {
    preference.increment();
  }
}
