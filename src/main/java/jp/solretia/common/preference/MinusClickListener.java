/*
 * Button click handler that asks the NumberPickerPreference to lower its dialog value by one,
 * stopping at minValue.
 */
package jp.solretia.common.preference;

import android.view.View;

class MinusClickListener implements View.OnClickListener {

  final NumberPickerPreference preference;

  MinusClickListener(NumberPickerPreference preference) {
    this.preference = preference;
  }

  // OnClickListener methods

  @Override
  public void onClick(View v) {
    preference.decrement();
  }
}
