/*
 * Settings page for the GPS, sensor and map button position items. onCreate looks up the three
 * preferences by key and attaches one forwarding listener to each. A user change is normalized,
 * written into the stored settings and committed. It is then broadcast to other open pages, which
 * update their own widgets through onValueBroadcast.
 */
package jp.solretia.onboard.camera;

import android.app.Activity;
import android.os.Bundle;
import android.preference.CheckBoxPreference;

import jp.solretia.common.preference.ListPreference;
import jp.solretia.common.preference.PreferenceHost;

public class OtherSettingPage extends BaseSettingPage {

	//プリファレンスの項目
	protected CheckBoxPreference gpsPreference = null;
	protected CheckBoxPreference sensorPreference = null;
	protected ListPreference mapButtonPreference = null;
	
	//コンストラクタ
	protected OtherSettingPage(Activity parent, PreferenceHost host) {
		super(parent, host, PreferenceXmlIds.setting_other);
	}
	
	//初期化時処理
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		//アプリケーションとストレージの取得
		super.onCreate(savedInstanceState);
		
		//XMLからリソースマップを取得
		gpsPreference = (CheckBoxPreference) host.findPreference("gps_valid");
		sensorPreference = (CheckBoxPreference) host.findPreference("sensor_valid");
		mapButtonPreference = (ListPreference)host.findPreference("mapbutton_position");

		//GPS利用設定の初期化
		gpsPreference.setOnPreferenceChangeListener(new GpsPreferenceChangeListener(this));

		//センサー利用設定の初期化
		sensorPreference.setOnPreferenceChangeListener(new SensorPreferenceChangeListener(this));

		//地図ボタン位置設定の初期化
		mapButtonPreference.setOnPreferenceChangeListener(new MapButtonPreferenceChangeListener(this));

	}

	//GPS利用の変更時
	protected void onGpsChanged(Object newValue) {
		Boolean newValueB = false;
		// Null or a non-Boolean value stores false. The raw value is still broadcast, and
		// receivers ignore it unless it is a Boolean.
		if( newValue != null && newValue instanceof Boolean ) newValueB = (Boolean)newValue;
		settings.saved.gpsValid = newValueB;
		settings.commit();
		broadcastValue(gpsPreference.getKey(), newValue);
	}

	//センサー利用の変更時
	protected void onSensorChanged(Object newValue) {
		Boolean newValueB = false;
		if( newValue != null && newValue instanceof Boolean ) newValueB = (Boolean)newValue;
		settings.saved.sensorValid = newValueB;
		settings.commit();
		broadcastValue(sensorPreference.getKey(), newValue);
	}

	//地図ボタン位置の変更時
	protected void onMapButtonChanged(Object newValue) {
		String newValueS = "";
		// Any CharSequence is stored as a String; anything else stores an empty string.
		if( newValue != null && newValue instanceof CharSequence ) newValueS = ((CharSequence)newValue).toString();
		settings.saved.mapButtonPosition = new String(newValueS);
		settings.commit();
		broadcastValue(mapButtonPreference.getKey(), newValue);
	}

	//プリファレンス同期
	@Override
	public void onValueBroadcast(String key, Object value) {
		// key is never null here, because dispatchPageMessage drops messages without one; a key
		// that matches none of the three is ignored.
		if( key.equals(gpsPreference.getKey()) ) {
			if( value != null && value instanceof Boolean ) {
				gpsPreference.setChecked((Boolean)value);
			}
		}
		else if( key.equals(sensorPreference.getKey()) ) {
			if( value != null && value instanceof Boolean ) {
				sensorPreference.setChecked((Boolean)value);
			}
		}
		else if( key.equals(mapButtonPreference.getKey()) ) {
			if( value != null && value instanceof CharSequence ) {
				mapButtonPreference.setValue(((CharSequence)value).toString());
			}
		}
	}

	//終了時処理
	@Override
	protected void onDestroy() {
		
		//保持中のインスタンスを解放
		gpsPreference = null;
		sensorPreference = null;
		mapButtonPreference = null;

		super.onDestroy();
		
	}
}
