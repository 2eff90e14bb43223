/*
 * Drives an English speech-evaluation engine. Begin creates and initializes the engine and
 * attaches a listener adapter. SetParameter stores settings that the next StartEval reads.
 * StartEval resets state, configures the engine and a JSON request (with custom CMU pronunciations
 * when the text needs them) and starts recording. Stop halts the recorder and engine. Engine
 * callbacks go to observer_, and isEvaluating_ and hasEndOfSpeechCalled_, guarded by stateLock_,
 * keep onEndOfSpeech to at most once between resets, whether it comes from onResult, onStopSending
 * or Stop. SetListener and Begin must precede StartEval.
 */
package com.quametro.platform.eval;

import android.content.Context;
import android.util.Log;

import com.zhiyan.speech_eval_sdk.Recorder;
import com.zhiyan.speech_eval_sdk.SpeechEval;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EvalZhiYan
{
    private static String DEBUG_TAG = "EvalZhiYan";

    private static boolean debug_ = false;

    private static SpeechEval eval_;
    private static IEvalZhiYanListener observer_;
    private static String evalMode_ = "";
    private static String filePathWriteAudio_ = "";
    /**
     * Milliseconds parsed in SetParameter, 0 until set; SetVadParams clamps a negative prefix to 0
     * and skips a negative suffix.
     */
    private static int timePrefixVadCheck_;
    private static int timeSuffixVadCheck_;
    private static Recorder recorder_;

    // 状态管理
    private static volatile boolean isEvaluating_ = false;
    /**
     * Becomes true once end of speech is reported or an error arrives, which suppresses every
     * later onEndOfSpeech until onStartRecording or StartEval clears it.
     */
    private static volatile boolean hasEndOfSpeechCalled_ = false;
    /**
     * Every read-and-update of the two flags, and the listener calls made with them, happen under
     * this lock, so two callbacks cannot both see the flag false and report the end twice.
     */
    private static final Object stateLock_ = new Object();

    // 自定义发音字典
    private static final Map<String, String> CUSTOM_PRONUNCIATION_MAP = new HashMap<String, String>() {{
        put("zha", "ZH AA1");
        put("zha's", "ZH AA1 Z");
        put("na zha's", "N AA1 ZH AA1 Z");
        put("nezha's", "N EH1 ZH AA1 Z");
    }};

    public static void SetDebug(boolean enabled)
    {
        debug_ = enabled;
    }

    public static void SetListener(IEvalZhiYanListener receiver)
    {
        observer_ = receiver;
    }

    /**
     * Example: prefix -200 and suffix -1 set a prefix of 0 and leave the suffix at the engine's
     * own value. A failing setter is logged and the other one is still tried.
     */
    private static void SetVadParams(SpeechEval eval)
    {
        int prefixMs = timePrefixVadCheck_;
        int suffixMs = timeSuffixVadCheck_;

        // 确保前置静音时间有效（非负数）
        int validPrefixMs = Math.max(0, prefixMs);
        Log.d("zhiyan", "准备设置前置静音: " + validPrefixMs + "ms");

        try {
            eval.setMaxPrefixSilenceMs(validPrefixMs);
            Log.d("zhiyan", "前置静音设置成功: " + validPrefixMs + "ms");
        } catch (Exception e) {
            Log.e("zhiyan", "前置静音设置失败: " + e.getMessage());
        }
        
        // 如果为负数，跳过设置
        if (suffixMs >= 0) {
            Log.d("zhiyan", "准备设置后置静音: " + suffixMs + "ms");
            
            try {
                eval.setMaxSuffixSilenceMs(suffixMs);
                Log.d("zhiyan", "后置静音设置成功: " + suffixMs + "ms");
            } catch (Exception e) {
                Log.e("zhiyan", "后置静音设置失败: " + e.getMessage());
            }
        } else {
            Log.w("zhiyan", "后置静音参数无效，跳过设置: " + suffixMs + "ms");
        }
    }

    /**
     * An empty or unknown category, such as "read_paragraph", falls back to WORD.
     */
    private static SpeechEval.Mode ComposeEvalMode()
    {
        // 先默认使用 WORD 模式
        SpeechEval.Mode mode = SpeechEval.Mode.WORD;
        if(evalMode_.equals("read_word")) mode = SpeechEval.Mode.WORD;
        else if(evalMode_.equals("read_sentence")) mode = SpeechEval.Mode.SENTENCE;
        else if(evalMode_.equals("read_chapter")) mode = SpeechEval.Mode.CHAPTER;
        return mode;
    }

    public static void Begin(android.content.Context ctx, String app_id, String app_capkey)
    {
        SpeechEval eval = SpeechEval.createInstance(ctx);
        eval_ = eval;

        // 16000 Hz sampling; these settings apply to the engine before init is called below.
        eval.setSampleRate(16000);
        eval.setAudioUrl(true);
        eval.setInitLanguageEn(SpeechEval.InitSettingOnline.OralOnLine);

        eval.setListener(new SpeechEval.Listener() {

            //
            // 返回结果
            //
            @Override
            public void onResult(String result, boolean end)
            {
                // The first result after a start reports onEndOfSpeech and then onResult. Any
                // later result, or one arriving after Stop or onStopSending has already reported
                // the end, gets only onResult.
                synchronized (stateLock_) {
                    if (debug_) {
                        Log.d(DEBUG_TAG, "onResult called, hasEndOfSpeechCalled_=" + hasEndOfSpeechCalled_ + 
                              ", isEvaluating_=" + isEvaluating_);
                    }
                    
                    // 确保 onEndOfSpeech 只被调用一次
                    if (!hasEndOfSpeechCalled_) {
                        hasEndOfSpeechCalled_ = true;
                        isEvaluating_ = false;
                        IEvalZhiYanListener listener = observer_;
                        if(listener != null)
                        {
                            if (debug_) {
                                Log.d(DEBUG_TAG, "onResult: calling onEndOfSpeech and onResult");
                            }
                            listener.onEndOfSpeech();
                            listener.onResult(result);
                        }
                    } else {
                        if (debug_) {
                            Log.d(DEBUG_TAG, "onResult: duplicate call, only calling onResult");
                        }
                        // 即使 onEndOfSpeech 已经被调用，仍然需要通知 onResult
                        IEvalZhiYanListener listener = observer_;
                        if(listener != null)
                        {
                            listener.onResult(result);
                        }
                    }
                }
            }

            @Override
            public void onStartRecording()
            {
                // A new recording clears both flags, so this evaluation can report its end once.
                synchronized (stateLock_) {
                    isEvaluating_ = true;
                    hasEndOfSpeechCalled_ = false;
                    IEvalZhiYanListener listener = observer_;
                    if(listener != null)
                    {
                        listener.onBeginOfSpeech();
                    }
                }
            }

            @Override
            public void onWsStart(String wsId)
            {

            }

            @Override
            public void onGetAudio(byte[] audio)
            {

            }

            @Override
            public void onSaveAudioFile(String path)
            {

            }

            @Override
            public void onStopSending()
            {
                // Reports the end only if nothing has reported it yet; a result that arrives
                // afterwards then gets only onResult.
                synchronized (stateLock_) {
                    if (debug_) {
                        Log.d(DEBUG_TAG, "onStopSending called, hasEndOfSpeechCalled_=" + hasEndOfSpeechCalled_ + 
                              ", isEvaluating_=" + isEvaluating_);
                    }
                    
                    // 只有在没有调用过 onEndOfSpeech 时才调用
                    if (!hasEndOfSpeechCalled_) {
                        hasEndOfSpeechCalled_ = true;
                        isEvaluating_ = false;
                        IEvalZhiYanListener listener = observer_;
                        if(listener != null)
                        {
                            if (debug_) {
                                Log.d(DEBUG_TAG, "onStopSending: calling onEndOfSpeech");
                            }
                            listener.onEndOfSpeech();
                        }
                    } else {
                        if (debug_) {
                            Log.d(DEBUG_TAG, "onStopSending: duplicate call, ignoring");
                        }
                    }
                }
            }

            @Override
            public void onWarning(String type, String message, String illegalText)
            {

            }

            @Override
            public void onError(String curStat, String errId, String errInfo)
            {
                // Marking the end as reported means no onEndOfSpeech follows an error until the
                // next start.
                synchronized (stateLock_) {
                    isEvaluating_ = false;
                    hasEndOfSpeechCalled_ = true;
                    IEvalZhiYanListener listener = observer_;
                    if(listener != null)
                    {
                        listener.onError(curStat, errId, errInfo);
                    }
                }
            }

            @Override
            public void onRealtimeResult(String result)
            {
                // Partial results are passed on as progress without taking the lock, since they do
                // not touch the flags.
                IEvalZhiYanListener listener = observer_;
                if(listener != null)
                {
                    listener.onProgress(result);
                }
            }

            @Override
            public void onGetVolume(double volume)
            {

            }

            @Override
            public void engineInitState(String type, String message)
            {
                // is_ok is true only for this exact type string; the message is passed on either
                // way.
                boolean ok = type.equals("00000");
                IEvalZhiYanListener listener = observer_;
                if(listener != null)
                {
                    listener.onInitResult(ok, message);
                }
            }
        });

        // The outcome of init comes back asynchronously through engineInitState.
        eval.init(app_id, app_capkey, "");
    }

    public static void End()
    {
        // eval_ is cleared before destroy, so Stop afterwards finds no engine and does not touch
        // the recorder.
        SpeechEval eval = eval_;
        eval_ = null;
        if (eval != null) eval.destroy();
    }

    /**
     * Requires a prior Begin. The audio path, mode and VAD settings are read here, so SetParameter
     * changes apply only to the next call.
     */
    public static void StartEval(String eval_text, String task_id)
    {
        // 重置状态
        synchronized (stateLock_) {
            isEvaluating_ = false;
            hasEndOfSpeechCalled_ = false;
        }

        SpeechEval eval = eval_;
        String file_path_write_audio = filePathWriteAudio_;
        eval.setLangType(SpeechEval.LangType.enUS);

        // 是否保存录音文件
        if(!file_path_write_audio.equals(""))
        {
            eval.setSaveAudio(true);
            eval.setAudioSavePath(file_path_write_audio);
        }
        else eval.setSaveAudio(false);

        SetVadParams(eval);

        // 是否需要实时评测结果，可用于展示过程数据
        eval.setRealtime(true);
        JSONObject paramsJson = new JSONObject();
        try
        {
            paramsJson.put("mode", ComposeEvalMode());
            paramsJson.put("refText", eval_text);
            
            // 检查是否需要自定义发音
            if (needsCustomPronunciation(eval_text)) {
                paramsJson.put("dict_input", "CMU");  // 使用CMU发音词典
                paramsJson.put("dict_type", "CMU");   // CMU标注语言

                // 获取自定义音标
                String customPhonetics = getCustomPhonetics(eval_text);
                // null means no key produced an entry, and custom_pronunciation is then omitted.
                if (customPhonetics != null) {
                    paramsJson.put("custom_pronunciation", customPhonetics);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return;
        }

        eval.setParamsJson(paramsJson);
        // Kept in recorder_ so Stop can stop this recorder before stopping the engine.
        recorder_ = eval.createRecorder();
        eval.start(recorder_);
    }

    /**
     * recorder_ is cleared before it is stopped, so a second Stop skips it. End of speech is
     * reported here only if onStartRecording marked an evaluation running and no callback has
     * reported its end yet.
     */
    public static void Stop()
    {
        SpeechEval eval = eval_;
        
        if(eval != null)
        {
            Recorder recorder = recorder_;
            if(recorder != null)
            {
                recorder_ = null;
                recorder.stop();
            }
            eval.stop();
        }
        
        // 安全调用 onEndOfSpeech：只有在评测进行中且未调用过时才调用
        synchronized (stateLock_) {
            if (isEvaluating_ && !hasEndOfSpeechCalled_) {
                hasEndOfSpeechCalled_ = true;
                isEvaluating_ = false;
                IEvalZhiYanListener listener = observer_;
                if (listener != null) {
                    listener.onEndOfSpeech();
                }
            }
        }
    }

    /**
     * 检查文本是否需要自定义发音
     */
    private static boolean needsCustomPronunciation(String text) {
        // Both sides are lower-cased, so the match ignores case. It returns true on the first key
        // found as a whole word, in whatever order the HashMap yields its keys.
        String lowerText = text.toLowerCase();
        for (String key : CUSTOM_PRONUNCIATION_MAP.keySet()) {
            if (containsWord(lowerText, key.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 获取自定义音标
     */
    private static String getCustomPhonetics(String text) {
        String lowerText = text.toLowerCase();
        StringBuilder phonetics = new StringBuilder();
        
        // 优先匹配更长的短语，避免短词优先匹配
        String[] sortedKeys = {"na zha's", "nezha's", "zha's", "zha"};
        
        for (String key : sortedKeys) {
            if (CUSTOM_PRONUNCIATION_MAP.containsKey(key)) {
                String pron = CUSTOM_PRONUNCIATION_MAP.get(key);
                // 检查是否包含该词组，并确保不会与更长的词组重复
                if (key.equals("zha")) {
                    // 对于单个"zha"，检查是否包含"zha's"或"nezha"等更长的词
                    if (!lowerText.contains("zha's") && !lowerText.contains("nezha") && containsWord(lowerText, "zha")) {
                        if (phonetics.length() > 0) {
                            phonetics.append(" ");
                        }
                        phonetics.append(key).append(":").append(pron);
                    }
                } else if (containsWord(lowerText, key.toLowerCase())) {
                    if (phonetics.length() > 0) {
                        phonetics.append(" ");
                    }
                    phonetics.append(key).append(":").append(pron);
                    // A matched phrase is used up, so a shorter key inside it adds nothing more.
                    lowerText = lowerText.replace(key.toLowerCase(), " ");
                }
            }
        }
        
        // Returns null when no key produced an entry, so the caller can omit custom_pronunciation.
        return phonetics.length() > 0 ? phonetics.toString() : null;
    }

    /**
     * Whether text holds word as a whole word, e.g. "zha" is in "na zha" but not in "zhang".
     */
    private static boolean containsWord(String text, String word) {
        // Pattern.quote escapes the apostrophe and any other character in the word. The apostrophe
        // is not a word character, so it acts as a boundary: "zha" is found in "zha's".
        return Pattern.compile("\\b" + Pattern.quote(word) + "\\b").matcher(text).find();
    }

    public static void SetParameter(String name, String value)
    {
        // Unknown names are only logged. A VAD value that is not an integer makes Integer.parseInt
        // throw NumberFormatException, and the old value is kept.
        Log.d("zhiyan", "参数设置 " + name + " " + value);
        if(name.equals("eval_audio_save_path_key")) filePathWriteAudio_ = value;
        else if(name.equals("category") ) evalMode_ = value;
        else if(name.equals("param_prefix_vad_check_time")) timePrefixVadCheck_ = Integer.parseInt(value);
        else if(name.equals("param_suffix_vad_check_time")) timeSuffixVadCheck_ = Integer.parseInt(value);
    }
}
