/*
 * Exposes the iFlytek speech evaluator to Unity through static methods on one shared evaluator.
 * Create must run first to register the app id against the current Unity activity, then Start
 * builds the evaluator into _ise. StartEvaluating calls _ise directly, so it requires Start to
 * have returned true. The other methods return quietly or give false while _ise is null. Send
 * pushes text back to Unity.
 */
package com.iflytek.bridge;

import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechUtility;
import com.unity3d.player.UnityPlayer;

public class Bridge {
    /**
     * Shared by every method below; it stays null until Start stores a created evaluator.
     */
    public static SpeechEvaluator _ise;

    public static void Create(String appId) {
        Log.d("SpeechEvaluator", "Empty Create 1");
        //Create the application of iflytek
        SpeechUtility.createUtility(UnityPlayer.currentActivity, appId);
        Log.d("SpeechEvaluator", "Empty Create 2");
    }

    public static boolean Start() {
        Log.d("SpeechEvaluator", "Empty Start");
        // Replaces whatever evaluator was stored before; the boolean result reports whether
        // creation gave a non-null instance.
        _ise = SpeechEvaluator.createEvaluator(UnityPlayer.currentActivity, null);
        Log.d("SpeechEvaluator", "Empty End");
        Log.d("SpeechEvaluator", _ise != null ? "true" : "false");
        return _ise != null;
    }

    public static void Destroy() {
        if (_ise != null) {
            _ise.destroy();
        }
    }

    public static int StartEvaluating(String textEvaluating, final IBridgeListener listener) {
        // Passes null for the second argument and returns the SDK's int code unchanged; the
        // anonymous adapter reduces each SDK callback to primitives and strings for listener.
        return _ise.startEvaluating(textEvaluating, null, new EvaluatorListener() {

            @Override
            public void onVolumeChanged(int volume, byte[] data) {
                // Only the volume level is forwarded; the raw audio bytes are dropped here.
                listener.onVolumeChanged(volume);
            }

            @Override
            public void onBeginOfSpeech() {
                listener.onBeginOfSpeech();
            }

            @Override
            public void onEndOfSpeech() {
                listener.onEndOfSpeech();
            }

            @Override
            public void onResult(EvaluatorResult result, boolean isLast) {
                // The result object is flattened to its string form, and isLast tells the caller
                // whether more chunks follow.
                listener.onResult(result.getResultString(), isLast);
            }

            @Override
            public void onError(SpeechError error) {
                listener.onError(error.getErrorCode(), error.getErrorDescription());
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
                // The Bundle payload is not forwarded, only the three ints.
                listener.onEvent(eventType, arg1, arg2);
            }

        });
    }

    public static void StopEvaluating() {
        if (_ise != null) {
            _ise.stopEvaluating();
        }
    }

    public static boolean IsEvaluating() {
        // Reports false when no evaluator exists instead of throwing.
        return _ise != null ? _ise.isEvaluating() : false;
    }

    public static void Cancel() {
        if (_ise != null) {
            _ise.cancel();
        }
    }

    /**
     * param must be non-null, since equals is called on it. For example,
     * ("eval_audio_save_path_key", "/a.wav") reaches the SDK as ("ise_audio_path", "/a.wav"), and
     * other keys pass unchanged.
     */
    public static boolean SetParameter(String param, String value) {
        // map the plugin's audio save path key to the SDK's key
        if (param.equals("eval_audio_save_path_key")) {
            param = "ise_audio_path";
        }

        // Before Start succeeds this returns false and nothing is stored, so parameters must be
        // set after Start.
        return _ise != null ? _ise.setParameter(param, value) : false;
    }

    public static void Send(String msg) {
        Log.d("Bridge", msg);
        // Calls the OnMsg method of the Unity GameObject named "Bridge" with the same text that
        // was just logged.
        UnityPlayer.UnitySendMessage("Bridge", "OnMsg", msg);
    }

}
