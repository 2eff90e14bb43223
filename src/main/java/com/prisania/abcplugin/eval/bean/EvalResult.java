/*
 * Outcome of one evaluation step delivered through onResult. All fields start at neutral defaults:
 * zero scores, "" or null paths and text, and sentenceId -1. IflyEvalImpl fills only score,
 * isFinalResult, evalOriginData and, for the final result, the two audio paths.
 */
package com.prisania.abcplugin.eval.bean;

import java.util.List;

public class EvalResult {
    public String audioPcmPath;
    public String audioWavPath;
    /**
     * Stays "" unless the background WAV-to-MP3 conversion in IflyEvalImpl returns 0.
     */
    public String audioMp3Path;
    public String evalContent;
    /**
     * True only for the result the SDK marks as last; only that result carries the audio paths.
     */
    public boolean isFinalResult;
    public int pronAccuracy;    // 发音准确度
    public int pronFluency;     // 发音流畅度
    public int score;
    public int sentenceId;

    public String dataExtra;
    public List<WordResult> wordResultList;

    public int integrity;
    public int fluency;
    public int pronunciation;
    public int speed;
    /**
     * Raw result string from the engine, kept so callers can read details that are not mapped to
     * fields.
     */
    public String evalOriginData;

    public EvalResult() {
        this.audioPcmPath = null;
        this.audioWavPath = "";
        this.audioMp3Path = "";
        this.evalContent = "";
        this.isFinalResult = false;
        this.pronAccuracy = 0;
        this.pronFluency = 0;
        this.score = 0;
        this.sentenceId = -1;
        this.dataExtra = null;
        this.wordResultList = null;
        this.integrity = 0;
        this.fluency = 0;
        this.pronunciation = 0;
        this.speed = 0;
        this.evalOriginData = null;
    }

    /**
     * Log line used by BasicEvalCallBack.onResult. It leaves out the audio paths, pronAccuracy,
     * pronFluency, dataExtra and the word list.
     */
    public String resultString() {
        StringBuffer sb = new StringBuffer();
        sb.append("isFinalResult:").append(isFinalResult)
                .append(" score:").append(score)
                .append(" integrity:").append(integrity)
                .append(" fluency:").append(fluency)
                .append(" pronunciation:").append(pronunciation)
                .append(" speed:").append(speed)
                .append(" sentenceId:").append(sentenceId)
                .append("\n evalContent:").append(evalContent)
                .append("\n origin:").append(evalOriginData);
        return sb.toString();
    }
}
