/*
 * Preference row that shows only its summary text. After the platform builds the row, the title
 * and widget frame are hidden, leaving the summary as a read-only block of text.
 */
package jp.solretia.common.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TextPreference extends Preference {

  public TextPreference(Context context) {
    super(context);
  }

  public TextPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TextPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected View onCreateView(ViewGroup parent) {
    View view = super.onCreateView(parent);
    TextView titleView = (TextView)view.findViewById(android.R.id.title);
    TextView summaryView = (TextView)view.findViewById(android.R.id.summary);
    ViewGroup widgetFrame = (ViewGroup)view.findViewById(android.R.id.widget_frame);

    // タイトルとウィジェットを隠してサマリーだけを表示する
    titleView.setVisibility(View.GONE);
    widgetFrame.setVisibility(View.GONE);
    // Allowing up to 100 lines lets a long summary wrap instead of being cut short.
    summaryView.setMaxLines(100);

    return view;
  }

}
