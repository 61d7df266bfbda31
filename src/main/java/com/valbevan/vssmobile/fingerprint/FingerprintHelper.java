/*
 * Wraps FingerprintManagerCompat in one process-wide instance, used for hardware checks and for
 * starting, cancelling and restarting authentication. Every method synchronizes on one static
 * lock, and the manager is created lazily whenever it is missing. Starting builds a CryptoObject
 * through CryptoObjectHelper and passes a CancellationSignal and a FingerprintAuthCallback bound
 * to the caller's Handler. stopListening cancels the signal and drops both, so the next start
 * creates fresh ones. restartListening does the same in one step.
 */
package com.valbevan.vssmobile.fingerprint;

import android.content.Context;
import android.os.Handler;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

public class FingerprintHelper {
    private static FingerprintHelper instance;
    private static String lock = "";

    private FingerprintManagerCompat fingerprintManager = null;
    private CancellationSignal cancellationSignal = null;
    private FingerprintAuthCallback authCallback = null;
    private Context m_context = null;

    /**
     * The context given to the first getInstance call is kept for the life of the process, because
     * later calls never reach this constructor.
     */
    private FingerprintHelper(Context context) {
        synchronized (lock) {
            try {
                m_context = context;
                if (null == fingerprintManager) {
                    fingerprintManager = FingerprintManagerCompat.from(m_context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static FingerprintHelper getInstance(Context context) {
        synchronized (lock) {
            if (null == instance) {
                // Later calls return this same instance, whatever context they pass.
                instance = new FingerprintHelper(context);
            }
            return instance;
        }
    }

    /**
     * Reports whether a fingerprint sensor is present, creating the manager first if it is still
     * null.
     */
    public boolean isHardwareAvailable() {
        synchronized (lock) {
            if (fingerprintManager == null) {
                fingerprintManager = FingerprintManagerCompat.from(m_context);
            }
            return fingerprintManager.isHardwareDetected();
        }
    }

    /**
     * Reports whether any fingerprint is enrolled, using the same lazy manager creation as the
     * hardware check.
     */
    public boolean hasEnrolledFingerprints() {
        synchronized (lock) {
            if (fingerprintManager == null) {
                fingerprintManager = FingerprintManagerCompat.from(m_context);
            }
            return fingerprintManager.hasEnrolledFingerprints();
        }
    }

    public void startListening(Handler handler) {
        synchronized (lock) {
            try {
                // If a signal and callback survive from an earlier start with no stop in between,
                // they are reused. Results then keep going to the handler given first, not to this
                // call's handler.
                if (null == cancellationSignal) {
                    cancellationSignal = new CancellationSignal();
                }
                if (null == authCallback) {
                    authCallback = new FingerprintAuthCallback(handler);
                }
                if (null == fingerprintManager) {
                    fingerprintManager = FingerprintManagerCompat.from(m_context);
                }

                CryptoObjectHelper cobj = new CryptoObjectHelper();
                FingerprintManagerCompat.CryptoObject crypto_obj = cobj.buildCryptoObject();
                fingerprintManager.authenticate(crypto_obj, 0, cancellationSignal, authCallback, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stopListening() {
        synchronized (lock) {
            if (null != cancellationSignal) {
                cancellationSignal.cancel();
                // Nulling the cancelled signal makes the next startListening create a new one
                // instead of passing an already-cancelled signal.
                cancellationSignal = null;
            }
            if (null != authCallback) {
                authCallback = null;
            }
            return;
        }
    }

    /**
     * Cancels any running authentication and starts a new one that reports to the given handler.
     */
    public void restartListening(Handler handler) {
        synchronized (lock) {
            try {
                if (null != cancellationSignal) {
                    cancellationSignal.cancel();
                    cancellationSignal = null;
                }
                if (null != authCallback) {
                    authCallback = null;
                }

                // Unlike startListening, this always creates a new signal and callback, so results
                // go to the handler passed here.
                cancellationSignal = new CancellationSignal();
                authCallback = new FingerprintAuthCallback(handler);

                CryptoObjectHelper cobj = new CryptoObjectHelper();
                FingerprintManagerCompat.CryptoObject crypto_obj = cobj.buildCryptoObject();
                fingerprintManager.authenticate(crypto_obj, 0, cancellationSignal, authCallback, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
