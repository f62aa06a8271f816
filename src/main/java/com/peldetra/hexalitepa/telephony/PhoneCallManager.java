/*
 * Keeps a single process-wide listener on the telephony call state, mirroring each change into a
 * CallState value and the raw TelephonyManager code. initialize creates the one instance, and
 * later calls ignore their argument.
 */
package com.peldetra.hexalitepa.telephony;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneCallManager {

    private static final String TAG = "PhoneCallManager";

    /**
     * Created lazily by initialize and kept while the class is loaded.
     */
    private static PhoneCallManager instance;

    /**
     * Starts as IDLE before any callback arrives.
     */
    private CallState mState = CallState.IDLE;
    private int mTelephonyManagerState = TelephonyManager.CALL_STATE_IDLE;

    private PhoneCallManager(final TelephonyManager telephonyManager) {
        // The listener is registered in the constructor, so the state fields only change once
        // initialize has run.
        telephonyManager.listen(new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                mTelephonyManagerState = state;
                switch (state) {
                    // Unknown codes fall through to default and are treated as IDLE.
                    case TelephonyManager.CALL_STATE_IDLE:
                    default:
                        Log.d(TAG, "onCallStateChanged: state CALL_STATE_IDLE");
                        mState = CallState.IDLE;
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        Log.d(TAG, "onCallStateChanged: state CALL_STATE_OFFHOOK");
                        mState = CallState.OFF_HOOK;
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        Log.d(TAG, "onCallStateChanged: state CALL_STATE_RINGING");
                        mState = CallState.RINGING;
                        break;
                }
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public static void initialize(TelephonyManager telephonyManager) {
        if (instance == null) {
            instance = new PhoneCallManager(telephonyManager);
        }
    }


    public enum CallState  {
        IDLE,
        OFF_HOOK,
        RINGING
    }
}
