/*
 * onCreate looks up five preference widgets by key and fills the codec and frame size lists from
 * VideoRecorder's static encoder and size lists. It then attaches one listener object per widget.
 * Each listener calls back one of the setters here, which validates the value into settings.saved.
 * onValueBroadcast applies values that arrive under this page's keys to the matching widget.
 */
package jp.solretia.onboard.camera;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;

import jp.solretia.common.codec.GrowableArray;
import jp.solretia.common.preference.ListPreference;
import jp.solretia.common.preference.NumberPickerPreference;
import jp.solretia.common.preference.PreferenceHost;

/**
 * Settings page for recording: codec, frame size and bitrate lists, record folder and disk limit.
 * Each change is written to the store's saved settings and committed, then broadcast under its
 * preference key.
 */
public class RecordSettings extends BaseSettingPage {

    /**
     * Set in onCreate and cleared in onDestroy. The setters and onValueBroadcast dereference them,
     * so those methods are usable only between these two calls.
     */
    protected ListPreference codecPreference = null;
    protected ListPreference frameSizePreference = null;
    protected ListPreference bitratePreference = null;
    protected RecordFolderPreference folderPreference = null;
    protected NumberPickerPreference limitPreference = null;

    protected RecordSettings(Activity parentActivity, PreferenceHost parentFragment) {
        super(parentActivity, parentFragment, PreferenceXmlIds.setting_record);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These keys must match the page's preference XML, and each cast assumes the widget type
        // declared there. A missing key yields null, which fails when the lists or listeners are
        // set up below.
        this.codecPreference = (ListPreference)this.host.findPreference("record_codec");
        this.frameSizePreference = (ListPreference)this.host.findPreference("record_framesize");
        this.bitratePreference = (ListPreference)this.host.findPreference("record_bitrate");
        this.folderPreference = (RecordFolderPreference)this.host.findPreference("record_folder");
        this.limitPreference = (NumberPickerPreference)this.host.findPreference("record_limit");

        Resources res = this.activity.getResources();
        // One pair of arrays serves both lists: the labels shown to the user and the string values
        // that are stored.
        GrowableArray<CharSequence> listEntries = new GrowableArray<CharSequence>(CharSequence.class);
        GrowableArray<CharSequence> listEntryValues = new GrowableArray<CharSequence>(CharSequence.class);
        String defaultValue = null;

        // Only encoders with a known label are offered. Codes other than 1, 2 and 3 are skipped,
        // and the first accepted code becomes the default.
        listEntries.clear();
        listEntryValues.clear();
        if (VideoRecorder.videoEncoders != null) {
            for(int i=0; i<VideoRecorder.videoEncoders.size(); i++) {
                int codec = (int)VideoRecorder.videoEncoders.getLong(i);
                String name = null;
                // 1: H.263, 2: H.264, 3: MPEG-4 SP
                switch(codec) {
                case 1:
                    name = res.getString(R.string.text_settingactivity_record_codec_h263);
                    break;
                case 2:
                    name = res.getString(R.string.text_settingactivity_record_codec_h264);
                    break;
                case 3:
                    name = res.getString(R.string.text_settingactivity_record_codec_mpeg4sp);
                    break;
                }
                if (name != null) {
                    // The stored value is the decimal code, so encoder 2 is stored as "2".
                    // setCodec compares against this same form.
                    String code = String.valueOf(codec);
                    if (defaultValue == null) defaultValue = code;
                    listEntries.add(name);
                    listEntryValues.add(code);
                }
            }
        }
        // With no known encoders, the list is empty and neither a default nor a value is set.
        if (defaultValue != null) this.codecPreference.setDefaultValue(defaultValue);
        this.codecPreference.setEntries((CharSequence[])listEntries.toArray());
        this.codecPreference.setEntryValues((CharSequence[])listEntryValues.toArray());
        // An existing stored value is kept even if it is no longer among the entries. Only a
        // missing value is replaced by the first entry.
        if (this.codecPreference.getValue() == null && defaultValue != null) this.codecPreference.setValue(defaultValue);

        // Reset before reuse so the frame size list does not inherit codec entries or the codec
        // default.
        listEntries.clear();
        listEntryValues.clear();
        defaultValue = null;
        if (VideoRecorder.videoSizes != null) {
            for(int i=0; i<VideoRecorder.videoSizes.size(); i++) {
                // Each entry is an int array with the width at index 0 and the height at index 1.
                int[] size = (int[])VideoRecorder.videoSizes.get(i);
                String name = String.format(res.getString(R.string.format_settingactivity_record_framesize), size[0], size[1]);
                // The label comes from a format resource that takes width then height. The value
                // is always WIDTHxHEIGHT, so 1280 by 720 gives "1280x720", which matches the
                // string that setFrameSize rebuilds.
                String value = Integer.toString(size[0]) + "x" + Integer.toString(size[1]);
                if (defaultValue == null) defaultValue = value;
                listEntries.add(name);
                listEntryValues.add(value);
            }
        }
        if (defaultValue != null) this.frameSizePreference.setDefaultValue(defaultValue);
        this.frameSizePreference.setEntries((CharSequence[])listEntries.toArray());
        this.frameSizePreference.setEntryValues((CharSequence[])listEntryValues.toArray());
        if (this.frameSizePreference.getValue() == null && defaultValue != null) this.frameSizePreference.setValue(defaultValue);

        // Each listener routes to the matching setter below and always returns true, so the widget
        // keeps every new value even when the setter rejects it.
        this.codecPreference.setOnPreferenceChangeListener(new CodecChangeListener(this));
        this.frameSizePreference.setOnPreferenceChangeListener(new FrameSizeChangeListener(this));
        this.bitratePreference.setOnPreferenceChangeListener(new BitrateChangeListener(this));
        this.folderPreference.setOnPreferenceChangeListener(new FolderChangeListener(this));
        this.limitPreference.setOnPreferenceChangeListener(new LimitChangeListener(this));
    }

    /**
     * Maps a list value back to an encoder code. An unknown or non-text value leaves saved.codec
     * unchanged, but settings are still saved and the raw value is broadcast.
     */
    protected void setCodec(Object newValue) {
        // 0 means no match. Real codes are positive, so the > 0 test below separates a match from
        // no match.
        int selCodec = 0;

        String codecValue = "";
        // The empty default never equals a decimal code, so a null or non-text value matches
        // nothing.
        if (newValue != null && newValue instanceof CharSequence) codecValue = ((CharSequence)newValue).toString();
        if (VideoRecorder.videoEncoders != null) {
            for(int i=0; i<VideoRecorder.videoEncoders.size(); i++) {
                int codec = (int)VideoRecorder.videoEncoders.getLong(i);
                if (codecValue.equals(String.valueOf(codec))) {
                    selCodec = codec;
                    break;
                }
            }
        }
        if (selCodec > 0) this.settings.saved.codec = selCodec;
        this.settings.commit();

        broadcastValue(this.codecPreference.getKey(), newValue);

    }

    /**
     * Matches the chosen WIDTHxHEIGHT string against the available sizes and stores the width and
     * height on a match. Like setCodec, it commits and broadcasts the raw value even when nothing
     * matched, which leaves the saved size unchanged.
     */
    protected void setFrameSize(Object newValue) {
        String frameSizeValue = "";
        if (newValue != null && newValue instanceof CharSequence) frameSizeValue = ((CharSequence)newValue).toString();
        int[] selSize = null;
        if (VideoRecorder.videoSizes != null) {
            for (int i = 0; i < VideoRecorder.videoSizes.size(); i++) {
                // selSize takes each candidate and is cleared after a miss, so after the loop it
                // holds either the matching size or null. For example, "640x480" stops at the
                // entry {640, 480}.
                int[] size = selSize = (int[]) VideoRecorder.videoSizes.get(i);
                if (frameSizeValue.equals(String.format("%1$dx%2$d", size[0], size[1]))) {
                    break;
                }
                selSize = null;
            }
        }
        if (selSize != null) {
            this.settings.saved.frameWidth = selSize[0];
            this.settings.saved.frameHeight = selSize[1];
        }
        this.settings.commit();

        broadcastValue(this.frameSizePreference.getKey(), newValue);
    }

    @Override
    public void onValueBroadcast(String key, Object value) {
        if (key.equals(this.codecPreference.getKey())) {
            if (value != null && value instanceof CharSequence) {
                this.codecPreference.setValue(((CharSequence)value).toString());
            }
        } else if (key.equals(this.frameSizePreference.getKey())) {
            if (value != null && value instanceof CharSequence) {
                this.frameSizePreference.setValue(((CharSequence)value).toString());
            }
        } else if (key.equals(this.bitratePreference.getKey())) {
            if (value != null && value instanceof CharSequence) {
                this.bitratePreference.setValue(((CharSequence)value).toString());
            }
        } else if (key.equals(this.folderPreference.getKey())) {
            if (value != null && value instanceof CharSequence) {
                this.folderPreference.setValue(((CharSequence)value).toString());
            }
        } else if (key.equals(this.limitPreference.getKey())) {
            if (value != null && value instanceof Integer) {
                this.limitPreference.setValue((Integer)value);
            }
        }
    }

    /**
     * Parses the text as an integer and saves it only within 100000 to 32000000 inclusive. For
     * example, "4000000" is saved, while "50000", "abc" or an empty value leave saved.bitrate
     * unchanged. Settings are committed and the raw value is broadcast in every case.
     */
    protected void setBitrate(Object newValue) {
        String bitrateValue = "";
        if (newValue != null && newValue instanceof CharSequence) bitrateValue = ((CharSequence)newValue).toString();
        if (!bitrateValue.equals("")) {
            try {
                int bitrate = Integer.parseInt(bitrateValue);
                if (bitrate >= 100000 && bitrate <= 32000000) this.settings.saved.bitrate = bitrate;
            } catch(NumberFormatException e) {
            }
        }
        this.settings.commit();

        broadcastValue(this.bitratePreference.getKey(), newValue);
    }

    /**
     * Unlike the other setters, this does no validation: a null or non-text value saves an empty
     * folder string.
     */
    protected void setFolder(Object newValue) {
        String folderValue = "";
        if (newValue != null && newValue instanceof CharSequence) folderValue = ((CharSequence)newValue).toString();
        this.settings.saved.recordFolder = new String(folderValue);
        this.settings.commit();

        broadcastValue(this.folderPreference.getKey(), newValue);
    }

    /**
     * Accepts an Integer from 0 to 100 inclusive. The -1 start makes a missing or non-Integer
     * value fail the range test, so 120 or null leaves saved.recordLimit unchanged.
     */
    protected void setLimit(Object newValue) {
        int limit = -1;
        if (newValue != null && newValue instanceof Integer) limit = ((Integer)newValue).intValue();
        if (limit >= 0 && limit <= 100) this.settings.saved.recordLimit = limit;
        this.settings.commit();

        broadcastValue(this.limitPreference.getKey(), newValue);
    }

    @Override
    protected void onDestroy() {
        // References are dropped before the base teardown. Any setter or broadcast after this
        // point dereferences null.
        this.codecPreference = null;
        this.frameSizePreference = null;
        this.bitratePreference = null;
        this.folderPreference = null;
        this.limitPreference = null;
        super.onDestroy();
    }
}
