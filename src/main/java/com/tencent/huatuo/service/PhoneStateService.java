/*
 * Keeps the latest cellular signal readings in memory and maps level numbers to display labels.
 * start() builds the single instance and registers a signal-strength listener with the system
 * TelephonyManager. Each callback reads dBm, ASU and level from the SignalStrength by reflection
 * and stores them, and the getters return whatever was stored last. CoreConfig must already hold
 * the application context when start() runs.
 */
package com.tencent.huatuo.service;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.tencent.huatuo.core.CoreConfig;
import com.tencent.huatuo.tool.util.ReflectExt;

public final class PhoneStateService {

	/**
	 * Null until start() runs, so getInstance() returns null before then.
	 */
	private static PhoneStateService sInstance;
	
	/**
	 * All three stay 0 until the first signal callback arrives.
	 */
	private int mdBm = 0;
	private int mAsu = 0;
	private int mLevel = 0;

	static public final int SIGNAL_STRENGTH_NONE_OR_UNKNOWN = 10000;
	static public final int SIGNAL_STRENGTH_POOR = 1;
	static public final int SIGNAL_STRENGTH_MODERATE = 2;
	static public final int SIGNAL_STRENGTH_GOOD = 3;
	static public final int SIGNAL_STRENGTH_GREAT = 4;

	private PhoneStateService() {
	}

	static void start() {
		sInstance = new PhoneStateService();
		sInstance.run();
	}

	public static PhoneStateService getInstance() {
		return sInstance;
	}

	private void run() {
		TelephonyManager telManager = (TelephonyManager) CoreConfig
				.getApplicationContext().getSystemService(
						Context.TELEPHONY_SERVICE);
		telManager.listen(new PhoneStateListener() {

			@Override
			public void onSignalStrengthsChanged(
					SignalStrength signalStrength) {
				super.onSignalStrengthsChanged(signalStrength);
				Integer temp;

				// A null result leaves the previous value in place rather than resetting it to 0.
				temp = (Integer) ReflectExt
						.invoke(signalStrength, "getDbm");
				if (temp != null)
					mdBm = temp;
				temp = (Integer) ReflectExt.invoke(
						signalStrength, "getAsuLevel");
				if (temp != null)
					mAsu = temp;
				temp = (Integer) ReflectExt.invoke(
						signalStrength, "getLevel");
				if (temp != null) {
					mLevel = temp;
					// Caps the level at GREAT, so a reported 5 is stored as 4 and the stored level
					// never exceeds 4.
					if (mLevel > SIGNAL_STRENGTH_GREAT)	mLevel = SIGNAL_STRENGTH_GREAT;
				}

			}
		},

		PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

	}

	public int getdBm() {return mdBm; }
	public int getAsu() { return mAsu; }
	public int getLevel() { return mLevel; }
	
	/**
	 * Any value without a case, including the 0 that getLevel() returns before the first callback,
	 * falls through to the same label as SIGNAL_STRENGTH_NONE_OR_UNKNOWN.
	 */
	public String getSignalStrengthLevelText(int signalStrength) {
		String tip = "无信号";
		switch (signalStrength) {
		case SIGNAL_STRENGTH_NONE_OR_UNKNOWN:
			tip = "无信号";
			break;
		case SIGNAL_STRENGTH_GREAT:
			tip = "信号优";
			break;
		case SIGNAL_STRENGTH_GOOD:
			tip = "信号良";
			break;
		case SIGNAL_STRENGTH_MODERATE:
			tip = "信号中";
			break;
		case SIGNAL_STRENGTH_POOR:
			tip = "信号差";
			break;
		}
		return tip;
	}

}
