/*
 * Adapts the iFlytek SpeechEvaluator SDK to IEval. init creates the SDK utility and evaluator and
 * picks an app-specific folder for recordings, so it must run before startEval, which does nothing
 * while mIse is null. startEval chooses the recording name, writes SDK parameters from the current
 * EvalConfig and starts evaluation with this object as the EvaluatorListener. Listener events
 * become IEvalCallback calls: speech begin and end become start and stop, volume passes through,
 * and errors become EvalErrorInfo. Each result's XML is parsed for the total score. Non-final
 * results are delivered at once, while the final one is queued on a single background thread that
 * converts the saved WAV to MP3 and then delivers it there.
 */
package com.prisania.abcplugin.eval.impl.iflytek;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.prisania.abcplugin.eval.EvalSdkConfig;
import com.prisania.abcplugin.eval.api.IEval;
import com.prisania.abcplugin.eval.bean.EvalConfig;
import com.prisania.abcplugin.eval.bean.EvalErrorInfo;
import com.prisania.abcplugin.eval.bean.EvalInputInfo;
import com.prisania.abcplugin.eval.bean.EvalResult;
import com.prisania.abcplugin.eval.callback.IEvalCallback;
import com.prisania.abcplugin.eval.impl.iflytek.result.Result;
import com.prisania.abcplugin.eval.impl.iflytek.xml.XmlResultParser;
import com.prisania.abcplugin.eval.utils.EvalLog;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechUtility;
import com.garrora.abctime.ABCTimeAudioConverter;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IflyEvalImpl implements IEval, EvaluatorListener {
    private static final String TAG = "IflyEvalImpl";

    /**
     * Null until init. Every use is guarded, so calls before init are skipped.
     */
    private SpeechEvaluator mIse;
    private IEvalCallback evalCallback;

    /**
     * A default config is used until configEval supplies one.
     */
    private EvalConfig evalConfig = new EvalConfig();

    /**
     * Stays "" if the external files directory is unavailable; paths then become e.g.
     * "/ifly_eval_audio.wav".
     */
    private String audioFilePath = "";
    /**
     * Replaced on every startEval; both the recording path and the MP3 name are derived from it.
     */
    private String audioFileName = "ifly_eval_audio";
    private String currentAudioType = "mp3";

    /**
     * Single thread, so final-result conversions run one at a time in submission order, and final
     * results from back-to-back evaluations are delivered in that order.
     */
    private ExecutorService audioHandleThreadPool = Executors.newSingleThreadExecutor();
    /**
     * Shared converter, touched only from the single pool thread.
     */
    private ABCTimeAudioConverter audioConverter = new ABCTimeAudioConverter();


    @Override
    public void init(Context context) {
        SpeechUtility.createUtility(context, "appid=" + EvalSdkConfig.getSdkParam("IFLY_APPID"));
        mIse = SpeechEvaluator.createEvaluator(context, null);

        // getExternalFilesDir can return null when external storage is unavailable, hence the
        // check.
        File f = context.getExternalFilesDir("evalVoice");
        if(f != null) {
            audioFilePath = f.getAbsolutePath();
        }

    }

    @Override
    public void configEval(EvalConfig config) {
        if(config != null) {
            // A null config is ignored and the previous one kept. The caller's object is stored,
            // not copied, so changes to it take effect at the next startEval, when setParams reads
            // it.
            evalConfig = config;
        }

    }

    @Override
    public void startEval(EvalInputInfo evalInputInfo) {
        if (mIse != null) {
            this.currentAudioType = evalInputInfo.audioType;
            // TextUtils.isEmpty treats null like "", so either gives a name such as
            // "ifly_eval_audio_" followed by the current millisecond time.
            if(TextUtils.isEmpty(evalInputInfo.audioFileName)){
                audioFileName = "ifly_eval_audio_" + System.currentTimeMillis();
            }else{
                audioFileName = evalInputInfo.audioFileName;
            }
            // Must follow the name choice above, because setParams derives ise_audio_path from
            // audioFileName.
            setParams();
            mIse.startEvaluating(transformContent(evalInputInfo.evalContent), null, this);
        }
    }

    @Override
    public void setEvalCallback(IEvalCallback callback) {
        this.evalCallback = callback;
    }

    @Override
    public void cancelEval() {
        if (null != mIse) {
            mIse.cancel();
        }
        if(evalCallback != null) {
            evalCallback.onEvalCancel();
        }
    }

    @Override
    public boolean isEvaluating() {
        if (mIse != null) {
           return mIse.isEvaluating();
        }else {
            return false;
        }
    }

    @Override
    public void stopEval() {
        if (null != mIse && mIse.isEvaluating()) {
            mIse.stopEvaluating();
        }
    }

    @Override
    public void release() {
        if (mIse != null) {
            mIse.destroy();
        }
        evalCallback = null;
    }

    @Override
    public void onVolumeChanged(int volume, byte[] data) {
        if (evalCallback == null) return ;
        evalCallback.onVolumeChange(volume);
    }

    @Override
    public void onBeginOfSpeech() {
        if (evalCallback == null) return ;
        evalCallback.onEvalStart();
    }

    @Override
    public void onEndOfSpeech() {
        if (evalCallback == null) return ;
        evalCallback.onEvalStop();
    }

    /**
     * isLast marks the last result of the evaluation.
     */
    @Override
    public void onResult(EvaluatorResult evaluatorResult, boolean isLast) {

        // Parsing and logging happen even without a callback. If the parser returns null, score
        // stays 0.
        XmlResultParser resultParser = new XmlResultParser();
        String resultString = evaluatorResult.getResultString();
        EvalLog.logD(TAG,"----iflyResult-onResult: lis" + "Last：" + isLast);
        final EvalResult result = new EvalResult();
        Result iflyResult = resultParser.parse(resultString);
        if (iflyResult != null) {
            EvalLog.logD(TAG,"----iflyResult-onResult totalScore: " + iflyResult.total_score);
            // The int cast drops any fractional part of the total score.
            result.score = (int)iflyResult.total_score;
        }else {
            EvalLog.logD(TAG,"----iflyResult-null");
        }

        if (evalCallback == null) return ;

        result.isFinalResult = isLast;
        result.evalOriginData = resultString;
        if (isLast) {
          // Derived from the current audioFileName, the same name setParams used for
          // ise_audio_path at start.
          String wavFileName = generateWavFileName();
            // Named now, since the next evaluation may change audioFileName before the pool runs.
            String mp3FileName = generateMp3FileName();
            // The WAV path is set before conversion, so it is present even if the MP3 step fails.
            result.audioWavPath = wavFileName;

            // 最终结果：在后台线程将录音转为 mp3 后再回调
            audioHandleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only a 0 return sets audioMp3Path. Any other return or an exception leaves
                    // it "", and the result is still delivered.
                    if (audioConverter.wavToMp3(1,16000,2,wavFileName,mp3FileName) == 0) {
                        result.audioMp3Path = mp3FileName;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Read once at run time, so a release() after scheduling drops the result, and the
                // null check and the call use the same value.
                IEvalCallback callback = evalCallback;
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });

        }else{
            // Non-final results go out synchronously on the thread that called this listener
            // method.
            evalCallback.onResult(result);
        }


    }

    @Override
    public void onError(SpeechError speechError) {
        EvalErrorInfo err = new EvalErrorInfo();
        err.errorCode = speechError.getErrorCode();
        err.errorMsg = speechError.getErrorDescription();

        if (evalCallback == null) return ;
        evalCallback.onEvalError(err);
    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        Log.e(TAG, "onEvent p1 = " + eventType + ", p2 = " + arg1 +", p3 = " + arg2);
    }

    @Override
    public String getVersion() {
        return "--IFLY-EVAL--v1--";
    }

    /**
     * Example: category "read_word" with text "apple" gives "[word]\napple"; other categories
     * return the text unchanged.
     */
    private String transformContent(String evalContent) {
        StringBuilder sb = new StringBuilder();
        String category = evalConfig.category;

        if ("read_word".equals(category)) {
            sb.append("[word]\n");
            sb.append(evalContent);
        } else {
            sb.append(evalContent);
        }
        return sb.toString();
    }

    /**
     * Called at each startEval, so the latest evalConfig applies. Some parameters are fixed, and
     * the rest come from evalConfig.
     */
    private void setParams() {
        if(mIse == null) return ;

        if("zh_cn".equals(evalConfig.language)){
            mIse.setParameter("ent","cn_vip");
        }else{
            mIse.setParameter("ent","en_vip");
        }
        mIse.setParameter("subject","ise");

        mIse.setParameter("plev", "0");

        mIse.setParameter("ise_unite", "1");

        mIse.setParameter("rst", "entirety");
        mIse.setParameter("extra_ability", "syll_phone_err_msg;pitch;multi_dimension");

        mIse.setParameter("language", evalConfig.language);
        mIse.setParameter("category", evalConfig.category);

        mIse.setParameter("text_encoding", "utf-8");
        // 设置静音超时时间，即用户多长时间不说话则当做超时处理
        mIse.setParameter("vad_bos", evalConfig.bos);
        //设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
        //自动停止录音
        mIse.setParameter("vad_eos", evalConfig.eos);
        //设置语音输入超时时间
        mIse.setParameter("speech_timeout", evalConfig.timeout);
        //设置返回结果级别
        mIse.setParameter("result_level", evalConfig.rstLevel);

        mIse.setParameter("aue", "opus");
        //设置录音保存格式与路径
        mIse.setParameter("audio_format","wav");
        // The SDK saves the recording here; onResult later converts this same file to MP3.
        mIse.setParameter("ise_audio_path", generateWavFileName());

        mIse.setParameter("vad_enable", evalConfig.vad_enable);

    }

    /**
     * Joins folder, name and extension, e.g. folder "dir" and name "ifly_eval_audio_1" give
     * "dir/ifly_eval_audio_1.wav".
     */
    private String generateWavFileName() {
        StringBuilder sb = new StringBuilder();
        sb.append(audioFilePath);
        sb.append("/");
        sb.append(audioFileName);
        sb.append(".wav");
        return sb.toString();
    }

    /**
     * Same layout as the WAV name with ".mp3", so both files share a folder and base name.
     */
    private String generateMp3FileName(){
        StringBuilder sb = new StringBuilder();
        sb.append(audioFilePath);
        sb.append("/");
        sb.append(audioFileName);
        sb.append(".mp3");
        return sb.toString();
    }

}
