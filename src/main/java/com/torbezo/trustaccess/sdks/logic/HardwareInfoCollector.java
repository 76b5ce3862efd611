/*
 * Builds a device fingerprint and a few descriptive values. collectHardwarInfo must run before the
 * getters, which otherwise return null. It picks a device id, either the IMEI before Android Q
 * when phone-state permission is granted, or the ANDROID_ID plus, through Android P, the build
 * serial. It stores the MD5 hex of that id as the hardware mark and passes the mark to
 * AuthService.setHardId. It also records the manufacturer, the Bluetooth adapter name and the
 * collection time, and getAssitantInfo packs the id and manufacturer into a Base64 key=value
 * string.
 */
package com.torbezo.trustaccess.sdks.logic;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.torbezo.trustaccess.sdks.tools.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HardwareInfoCollector {

	private static final String TAG = "HardwareInfoCollector";

	private Context mContext = null;

	private String mDeviceName = null;
	private String mIMEI = null;
	private String mManufacturer = null;
	private String mCollectTime = null;
	private String mHardwareMark = null;

	public HardwareInfoCollector(Context context) {
		mContext = context;

		if (mContext == null) {
			Log.e(TAG, "Parameter is error!The context is NULL!");
		}
	}

	private String getDeviceid(Context context) {
		String strDeviceId = null;
		// The IMEI is read only below Android Q and only with READ_PHONE_STATE granted.
		// NoSuchMethodError is caught for devices whose TelephonyManager has no getImei. A null
		// result falls through to the Android ID path below.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null && ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				try {
					strDeviceId = tm.getImei();
				} catch (NoSuchMethodError e) {
					e.printStackTrace();
				}
			}
		}

		if (strDeviceId == null) {
			strDeviceId = getAndroidIDService(context);
		}
		return strDeviceId;
	}
	private String getAndroidIDService(Context context) {
		String  androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The serial is appended only when one is available, so on Android Q and later the id is
		// just the ANDROID_ID.
		String strSerial = getSerial();
		if(strSerial != null){
			return androidId + strSerial;
		}
		return androidId;
	}
	private String getSerial() {
		String serial = null;
		// The serial is read only up to Android P. Build.getSerial, used from Android O on, can
		// throw, and any exception makes this return null, so the caller uses the Android ID
		// alone.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					serial = Build.getSerial();
				} else {
					serial = Build.SERIAL;
				}
			} catch (Exception e) {
				return null;
			}
		}
		return serial;
	}
	public void collectHardwarInfo() {
		mIMEI = getDeviceid(mContext);
		String info = "";
		info += mIMEI.trim();
		// An id that is empty after trimming gives no hardware mark, so null is passed to
		// AuthService.setHardId.
		if (info.length() != 0) {
			mHardwareMark = getHashString(info, "md5");
		}

		mManufacturer = Build.MANUFACTURER;
		
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// From Android S the adapter name needs BLUETOOTH_CONNECT, so without that permission, or
		// without an adapter, the device name stays null.
		if (adapter != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
				|| ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED))
			mDeviceName = adapter.getName();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		mCollectTime = sdf.format(new Date());
		
		
		AuthService.setHardId(mHardwareMark);
	}

	public String getHardwareMark() {
		return mHardwareMark;
	}

	public String getManufacturer() {
		return mManufacturer;
	}

	public String getDeviceName() {
		return mDeviceName;
	}

	public String getIMEI() {
		return mIMEI;
	}

	public String getCollectTime() {
		return mCollectTime;
	}

	/**
	 * Gives lowercase hex with two digits per byte: a byte of 0x0A becomes "a" and is padded to
	 * "0a", so an MD5 digest is always 32 characters. An algorithm name other than "sha1" or "md5"
	 * returns the input unchanged, and a missing digest algorithm returns null.
	 */
	private String getHashString(String decript, String algorithm) {
		MessageDigest md;
		try {
			if (algorithm.equals("sha1")) {
				md = MessageDigest.getInstance("SHA-1");
			} else if (algorithm.equals("md5")) {
				md = MessageDigest.getInstance("MD5");
			} else {
				Log.e(TAG, "Algorithm is error: " + algorithm);
				return decript;
			}
			md.update(decript.getBytes());
			byte[] encryptdata = md.digest();

			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < encryptdata.length; i++) {
				String s = Integer.toHexString(encryptdata[i] & 0xFF);
				if (s.length() < 2) {
					buffer.append(0);
				}
				buffer.append(s);
			}

			return buffer.toString();

		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "Used SHA-1 encript failed!");
			e.printStackTrace();
		}

		return null;
	}

	public String getAssitantInfo() {
		String ret = null;

		// Without an IMEI field the string carries only the manufacturer; otherwise it has the
		// form IMEI=<base64>;manufacturer=<base64>.
		if (mIMEI == null) {
			ret = "manufacturer=" + Utils.getBase64(mManufacturer);
		} else {
			ret = "IMEI=" + Utils.getBase64(mIMEI) + ";manufacturer="
					+ Utils.getBase64(mManufacturer);
		}

		return ret;
	}

}
