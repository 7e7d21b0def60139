/*
 * Holds the video recording settings and stores them in the "commonsettings" SharedPreferences
 * file. load() first runs upgrade(), which migrates stored data one step at a time up to layout 3.
 * It then writes the version and an encrypted first-boot timestamp, and calls reload(). reload()
 * fills defaults from resources and VideoRecorder capabilities, then overlays the stored values. A
 * ClassCastException marks any invalid stored value; on one, the file is wiped except for the
 * first-boot time and the version.
 */
package jp.solretia.onboard.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import jp.solretia.common.AndroidVersion;
import jp.solretia.common.codec.Base64Codec;
import jp.solretia.common.codec.Base64Variant;
import jp.solretia.common.codec.BitOrder;
import jp.solretia.common.codec.DecodeStrictness;
import jp.solretia.common.codec.LineBreak;
import jp.solretia.common.codec.LongCipher;
import jp.solretia.common.codec.TimeStamp;

public class CameraSettings {

    /*--------------------------------------------------------------------*/
    /* Fields                                                             */
    /*--------------------------------------------------------------------*/
    public long firstBootTime;     ///< 最初のブート時間
    /**
     * Layout number 3 is the current one; load() and upgrade() both compare stored data against 3.
     */
    public int version;            ///< このデータ構造のバージョン
    /**
     * Read from the encrypted "convertv2_datetime" entry; stays 0 when that key is absent.
     */
    public long convertV2Time;              ///< バージョン2へ変換した時刻
    /**
     * One of the ids in VideoRecorder.videoEncoders, stored in preferences as its decimal string.
     */
    public int codec;              ///< 動画のコーデック
    public int frameWidth;         ///< 動画のフレームサイズ
    public int frameHeight;        ///< 動画のフレームサイズ
    public int frameRate;          ///< 動画のフレームレート
    public int bitrate;            ///< 動画のビットレート
    public String recordFolder;    ///< 記録ファイルフォルダ
    public int recordLimit;        ///< 記録ファイルの制限値
    public boolean gpsValid;       ///< GPSを有効にする
    public boolean sensorValid;    ///< センサを有効にする
    public String mapButtonPosition;///< 地図ボタンの位置

    /*--------------------------------------------------------------------*/
    /* Constructor                                                        */
    /*--------------------------------------------------------------------*/

    public CameraSettings() {
        // Gives plain zero/empty values without needing a Context; loadDefaults supplies the real
        // defaults.
        resetDefaults();
    }

    public CameraSettings(CameraSettings other_) {
        resetDefaults();
        // resetDefaults runs first so the object is complete before copying; copyFrom then
        // overwrites every field.
        copyFrom(other_);
    }

    public void resetDefaults() {
        firstBootTime = 0;
        version = 3;
        convertV2Time = 0;
        codec = 0;
        frameWidth = 0;
        frameHeight = 0;
        frameRate = 0;
        bitrate = 0;
        recordFolder = "";
        recordLimit = 0;
        gpsValid = false;
        sensorValid = false;
        mapButtonPosition = "";
    }

    public void loadDefaults(Context context_) {
        Resources resources_ = context_.getResources();

        // Capabilities must be loaded before reading the lists below. The first entry of each list
        // is the default, and a missing or empty list leaves the value at 0.
        VideoRecorder.loadCapabilities(context_);
        convertV2Time = 0;

        codec = 0;
        if ((VideoRecorder.videoEncoders != null) && (VideoRecorder.videoEncoders.size() > 0)) {
            codec = (int)VideoRecorder.videoEncoders.getLong(0);
        }
        frameWidth = 0;
        frameHeight = 0;
        if ((VideoRecorder.videoSizes != null) && (VideoRecorder.videoSizes.size() > 0)) {
            int[] frameSize_ = (int[])VideoRecorder.videoSizes.get(0);
            frameWidth = frameSize_[0];
            frameHeight = frameSize_[1];
        }
        frameRate = 0;
        if ((VideoRecorder.frameRates != null) && (VideoRecorder.frameRates.size() > 0)) {
            frameRate = (int)VideoRecorder.frameRates.getLong(0);
        }

        // Falls back to 100000 unless the resource string parses into 100000..32000000; for
        // example "50000" is rejected and the value stays 100000.
        bitrate = 100000;
        String bitrateString_ = resources_.getString(R.string.record_bitrate_default);
        if (!bitrateString_.equals("")) {
            try {
                int bitrate_ = Integer.parseInt(bitrateString_);
                if ((bitrate_ >= 100000) && (bitrate_ <= 32000000)) {
                    bitrate = bitrate_;
                }
            }
            catch (NumberFormatException exception_){
            }
        }

        recordFolder = resources_.getString(R.string.record_folder_default);
        // 8 is kept unless the resource integer lies in 0..100, the same range loadFromPreferences
        // enforces.
        recordLimit = 8;
        int defaultLimit_ = resources_.getInteger(DefaultIds.record_limit_default);
        if ((defaultLimit_ >= 0) && (defaultLimit_ <= 100)) {
            recordLimit = defaultLimit_;
        }
        gpsValid = resources_.getBoolean(DefaultValueIds.gps_valid_default);
        sensorValid = resources_.getBoolean(DefaultValueIds.sensor_valid_default);
        mapButtonPosition = resources_.getString(R.string.mapbutton_position_default);
    }

    public void copyFrom(CameraSettings other_) {
        firstBootTime = other_.firstBootTime;
        version = other_.version;
        convertV2Time = other_.convertV2Time;
        codec = other_.codec;
        frameWidth = other_.frameWidth;
        frameHeight = other_.frameHeight;
        frameRate = other_.frameRate;
        bitrate = other_.bitrate;
        // The strings are copied into new objects; isSameAs compares them with equals, so a copy
        // still matches.
        recordFolder = new String(other_.recordFolder);
        recordLimit = other_.recordLimit;
        gpsValid = other_.gpsValid;
        sensorValid = other_.sensorValid;
        mapButtonPosition = new String(other_.mapButtonPosition);
    }

    /*--------------------------------------------------------------------*/
    /* Preference management                                              */
    /*--------------------------------------------------------------------*/

    public void load(Context context_) {
        upgrade(context_);

        SharedPreferences sharedPreferences = context_.getSharedPreferences("commonsettings", AndroidVersion.getPreferencesMode());
        SharedPreferences.Editor editor;
        // -1 stands for a missing version or one stored under another type, since getInt throws
        // ClassCastException then.
        version = -1;
        try {
            version = sharedPreferences.getInt("version", -1);
        }
        catch (ClassCastException e_) {
            version = -1;
        }
        // An editor is opened only when something must be written, so a file already at version 3
        // with a valid first-boot time is not committed here.
        if (version != 3) {
            editor = sharedPreferences.edit();
            version = 3;
            editor.putInt("version", version);
        }
        else {
            editor = null;
        }

        firstBootTime = 0;
        try {
            // Strict Base64 decode, then decryption with the key from AndroidVersion.getCipherKey;
            // any null result leaves firstBootTime at 0.
            byte[] timeBytes_ = Base64Codec.decode(sharedPreferences.getString("firstboot_datetime", ""), Base64Variant.WEBX, BitOrder.HILO, false, LineBreak.NONE, DecodeStrictness.STRICT);
            if (timeBytes_ != null) {
                Long time_ = LongCipher.decryptLong(AndroidVersion.getCipherKey(context_), timeBytes_);
                if (time_ != null) {
                    firstBootTime = time_;
                }
            }
        }
        catch (ClassCastException e_) {
            firstBootTime = 0;
        }
        // A missing, undecodable or non-positive time is replaced by the current moment as a
        // packed UTC timestamp, encrypted and Base64-encoded the same way.
        if (firstBootTime <= 0) {
            if (editor == null) {
                editor = sharedPreferences.edit();
            }
            firstBootTime = TimeStamp.forUtc().setMillis(System.currentTimeMillis()).toPacked();
            String timeString_ = Base64Codec.encode(LongCipher.encryptLong(AndroidVersion.getCipherKey(context_), firstBootTime), Base64Variant.WEBX, BitOrder.HILO, false, LineBreak.NONE, 0);
            editor.putString("firstboot_datetime", (timeString_ != null) ? timeString_ : "");
        }
        if (editor != null) {
            editor.commit();
        }

        // reload() has already restored the defaults into the fields on failure. Here the file is
        // cleared and only the first-boot time and version are rewritten, so the next load sees
        // defaults for all other keys.
        if (!reload(context_)) {
            editor = context_.getSharedPreferences("commonsettings",AndroidVersion.getPreferencesMode()).edit();
            editor.clear();
            String timeString_ = Base64Codec.encode(LongCipher.encryptLong(AndroidVersion.getCipherKey(context_),firstBootTime), Base64Variant.WEBX, BitOrder.HILO, false, LineBreak.NONE, 0);
            editor.putString("firstboot_datetime",(timeString_ != null) ? timeString_ : "");
            editor.putInt("version",version);
            editor.commit();
        }
    }

    public boolean isSameAs(CameraSettings other_) {
        // Compares every field; the two strings are compared by content.
        return (firstBootTime == other_.firstBootTime) &&
                (version == other_.version) &&
                (convertV2Time == other_.convertV2Time) &&
                (codec == other_.codec) &&
                (frameWidth == other_.frameWidth) &&
                (frameHeight == other_.frameHeight) &&
                (frameRate == other_.frameRate) &&
                (bitrate == other_.bitrate) &&
                (recordFolder.equals(other_.recordFolder)) &&
                (recordLimit == other_.recordLimit) &&
                (gpsValid == other_.gpsValid) &&
                (sensorValid == other_.sensorValid) &&
                (mapButtonPosition.equals(other_.mapButtonPosition));
    }

    /**
     * Only keys that are present are read; absent keys keep the defaults set by reload(). Each
     * present value must match a VideoRecorder capability or a range, otherwise a
     * ClassCastException is thrown. The catch reloads all defaults and returns false, so a single
     * bad key discards every stored value. A getter also throws ClassCastException when a key
     * holds another type.
     */
    protected boolean loadFromPreferences(Context context_) {
        try {
            SharedPreferences sharedPreferences = context_.getSharedPreferences("commonsettings", AndroidVersion.getPreferencesMode());
            // Invalid when it cannot be decoded, cannot be decrypted, or is negative.
            if (sharedPreferences.contains("convertv2_datetime")) {
                byte[] timeBytes_ = Base64Codec.decode(sharedPreferences.getString("convertv2_datetime", ""), Base64Variant.WEBX, BitOrder.HILO, false, LineBreak.NONE, DecodeStrictness.STRICT);
                if (timeBytes_ == null) {
                    throw new ClassCastException();
                }
                Long convertV2Time_ = LongCipher.decryptLong(AndroidVersion.getCipherKey(context_),timeBytes_);
                if (convertV2Time_ == null) {
                    throw new ClassCastException();
                }
                convertV2Time = convertV2Time_;
                if (convertV2Time < 0) {
                    throw new ClassCastException();
                }
            }

            if (sharedPreferences.contains("record_codec")) {
                String codecString_ = sharedPreferences.getString("record_codec", "");
                int newCodec_ = 0;
                if (VideoRecorder.videoEncoders != null) {
                    // newCodec_ is reset to 0 after each miss, so it ends at 0 when nothing
                    // matches. For example, stored "2" with encoders [3, 2] matches on the second
                    // pass and gives codec 2.
                    for (int index_ = 0; index_ < VideoRecorder.videoEncoders.size(); index_++) {
                        newCodec_ = (int) VideoRecorder.videoEncoders.getLong(index_);
                        if (codecString_.equals(String.valueOf(newCodec_))) {
                            break;
                        }
                        newCodec_ = 0;
                    }
                }
                if (newCodec_ <= 0) {
                    throw new ClassCastException();
                }
                codec = newCodec_;
            }

            if (sharedPreferences.contains("record_framesize")) {
                String frameSizeString_ = sharedPreferences.getString("record_framesize", "");
                int[] newFrameSize_ = null;
                if (VideoRecorder.videoSizes != null) {
                    for (int index_ = 0; index_ < VideoRecorder.videoSizes.size(); index_++) {
                        newFrameSize_ = (int[]) VideoRecorder.videoSizes.get(index_);
                        // The stored form is "WIDTHxHEIGHT"; a size of {1280, 720} must be stored
                        // as "1280x720".
                        if (frameSizeString_.equals(String.format("%1$dx%2$d", newFrameSize_[0], newFrameSize_[1]))) {
                            break;
                        }
                        newFrameSize_ = null;
                    }
                }
                if (newFrameSize_ == null) {
                    throw new ClassCastException();
                }
                frameWidth = newFrameSize_[0];
                frameHeight = newFrameSize_[1];
            }

            if (sharedPreferences.contains("record_framerate")) {
                String frameRateString_ = sharedPreferences.getString("record_framerate", "");
                int newFrameRate_ = 0;
                if (VideoRecorder.frameRates != null) {
                    for (int index_ = 0; index_ < VideoRecorder.frameRates.size(); index_++) {
                        // Same scan as the codec: a matching rate is kept, and no match leaves 0
                        // and fails.
                        newFrameRate_ = (int) VideoRecorder.frameRates.getLong(index_);
                        if (frameRateString_.equals(String.valueOf(newFrameRate_))) {
                            break;
                        }
                        newFrameRate_ = 0;
                    }
                }
                if (newFrameRate_ <= 0) {
                    throw new ClassCastException();
                }
                frameRate = newFrameRate_;
            }

            // Uses the same 100000..32000000 range as loadDefaults; an empty or unparsable string
            // counts as invalid.
            if (sharedPreferences.contains("record_bitrate")) {
                String bitrateString_ = sharedPreferences.getString("record_bitrate", "");
                boolean bitRateValid_ = false;
                if (!bitrateString_.equals("")) {
                    try {
                        int bitrate_ = Integer.parseInt(bitrateString_);
                        if ((bitrate_ >= 100000) && (bitrate_ <= 32000000)) {
                            bitrate = bitrate_;
                            bitRateValid_ = true;
                        }
                    } catch (NumberFormatException exception_) {
                        bitRateValid_ = false;
                    }
                }
                if (!bitRateValid_) {
                    throw new ClassCastException();
                }
            }

            // These keys fall back to the current values; only recordLimit is range-checked, to
            // 0..100.
            recordFolder = sharedPreferences.getString("record_folder", recordFolder);
            recordLimit = sharedPreferences.getInt("record_limit", recordLimit);
            if ((recordLimit < 0) || (recordLimit > 100)) {
                throw new ClassCastException();
            }
            gpsValid = sharedPreferences.getBoolean("gps_valid", gpsValid);
            sensorValid = sharedPreferences.getBoolean("sensor_valid", sensorValid);
            mapButtonPosition = sharedPreferences.getString("mapbutton_position", mapButtonPosition);

            return true;
        }
        catch (ClassCastException exception_) {
            loadDefaults(context_);
            return false;
        }
    }

    protected boolean reload(Context context_) {
        // Defaults are loaded first so that absent keys end at their defaults rather than at
        // earlier values.
        loadDefaults(context_);
        return loadFromPreferences(context_);
    }

    /*--------------------------------------------------------------------*/
    /* Preference upgrading                                               */
    /*--------------------------------------------------------------------*/

    protected void upgrade(Context context_) {
        SharedPreferences sharedPreferences = context_.getSharedPreferences("commonsettings",AndroidVersion.getPreferencesMode());
        int fromVersion_;
        try {
            fromVersion_ = sharedPreferences.getInt("version",-1);
        }
        catch (ClassCastException exception_) {
            fromVersion_ = -1;
        }

        if (fromVersion_ != 3) {
            // With no version stored, a positive legacy "firstboot_time" marks the data as version
            // 0. Without it nothing is migrated, and load() writes version 3 directly.
            if (fromVersion_ < 0) {
                if (migrateFromFirstBoot(context_)) {
                    fromVersion_ = 0;
                }
            }

            if (fromVersion_ >= 0) {
                // Steps run in order from the stored version up to 2; stored version 1 runs
                // migrateToV2 and then migrateToV3. A stored version above 3 runs no steps.
                for (int version_ = fromVersion_; version_ < 3; version_++) {
                    switch (version_) {
                        case 0: {
                            migrateToV1(context_);
                            break;
                        }

                        case 1: {
                            migrateToV2(context_);
                            break;
                        }

                        case 2: {
                            migrateToV3(context_);
                            break;
                        }
                    }
                }
            }
        }
    }

    protected boolean migrateFromFirstBoot(Context context_) {
        SharedPreferences sharedPreferences = context_.getSharedPreferences("commonsettings",AndroidVersion.getPreferencesMode());
        boolean migrated_ = false;

        long firstBootTime_;
        try {
            firstBootTime_ = sharedPreferences.getLong("firstboot_time",0);
        }
        catch (ClassCastException exception_) {
            firstBootTime_ = 0;
        }
        // Only the version is written here; the legacy key is left for migrateToV2 to convert.
        if (firstBootTime_ > 0) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("version", 0);
            editor.commit();
            migrated_ = true;
        }

        return migrated_;
    }

    protected void migrateToV1(Context context_) {
        SharedPreferences.Editor editor = context_.getSharedPreferences("commonsettings",AndroidVersion.getPreferencesMode()).edit();
        // This step only bumps the stored version.
        editor.putInt("version",1);
        editor.commit();
    }

    /**
     * Converts the legacy millisecond "firstboot_time" into the encrypted packed
     * "firstboot_datetime" and removes the legacy key. It also records the time of this
     * conversion, and commits all edits together with version 2.
     */
    protected void migrateToV2(Context context_) {
        SharedPreferences sharedPreferences = context_.getSharedPreferences("commonsettings",AndroidVersion.getPreferencesMode());
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // first boot time -> v2 format
        if (sharedPreferences.contains("firstboot_time")) {
            long packedTime_;
            try {
                packedTime_ = sharedPreferences.getLong("firstboot_time", 0);
                // Only a positive millisecond value is converted; 0 or a value of another type
                // removes "firstboot_datetime" instead.
                if (packedTime_ > 0) {
                    packedTime_ = TimeStamp.forUtc().setMillis(packedTime_).toPacked();
                }
            }
            catch (ClassCastException exception_) {
                packedTime_ = 0;
            }
            String timeString_ = null;
            if (packedTime_ > 0) {
                timeString_ = Base64Codec.encode(LongCipher.encryptLong(AndroidVersion.getCipherKey(context_), packedTime_), Base64Variant.WEBX, BitOrder.HILO, false, LineBreak.NONE, 0);
            }
            if ((timeString_ != null) && (!timeString_.equals(""))) {
                editor.putString("firstboot_datetime", timeString_);
            }
            else {
                editor.remove("firstboot_datetime");
            }
            editor.remove("firstboot_time");
        }

        // convert v2 time
        long printTime_ = TimeStamp.forUtc().setMillis(System.currentTimeMillis()).toPacked();
        // The current time goes through the same encrypt-then-Base64 path; a null or empty result
        // removes the key rather than storing it.
        String timeString_ = Base64Codec.encode(LongCipher.encryptLong(AndroidVersion.getCipherKey(context_), printTime_), Base64Variant.WEBX, BitOrder.HILO, false, LineBreak.NONE, 0);
        if ((timeString_ != null) && (!timeString_.equals(""))) {
            editor.putString("convertv2_datetime", timeString_);
        } else {
            editor.remove("convertv2_datetime");
        }

        editor.putInt("version", 2);
        editor.commit();
    }

    protected void migrateToV3(Context context_) {
        SharedPreferences sharedPreferences = context_.getSharedPreferences("commonsettings", AndroidVersion.getPreferencesMode());
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Resources resources_ = context_.getResources();
        String fullPath_;
        try {
            // The stored folder, or the old default when none is stored or the stored value has
            // the wrong type, gets the prefix "*1|". For example "abc" becomes "*1|abc".
            fullPath_ = sharedPreferences.getString("record_folder", resources_.getString(R.string.record_folder_default_old));
        } catch (ClassCastException exception_) {
            fullPath_ = null;
        }
        fullPath_ = "*1|" + ((fullPath_ != null) ? fullPath_ : resources_.getString(R.string.record_folder_default_old));
        editor.putString("record_folder", fullPath_);

        editor.putInt("version", 3);
        editor.commit();
    }
}
