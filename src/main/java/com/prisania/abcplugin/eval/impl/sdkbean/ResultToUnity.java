/*
 * Holds one evaluation outcome to report to Unity: the scores, volume, error text, source text,
 * audio path and per-word scores. Callers fill the public fields and then call getMsgJsonStr,
 * which serializes the whole object through GsonUtil. Every int score defaults to 0 and sentenceId
 * to -1, so unset fields still appear with a value.
 */
package com.prisania.abcplugin.eval.impl.sdkbean;

import com.prisania.abcplugin.eval.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 回送给Unity
 */
public class ResultToUnity {
    //===========评测最终结果
    public int sentenceId = -1;                          //每个原文句子的id
    public int callbackType;                        //回调类型
    public String error;                           //错误信息
    public int volume = 0;                         //音量
    public int integrity = 0;                      //完整度
    public int totalScore;                         //总分
    public int fluency = 0;                        //流利度
    public int pronunciation = 0;                  //发音
    public int speed = 0;                          //语速
    public int type;                                //SDK类型
    public String content;                      //评测原文
    public String audioFilePath;                //评测音频文件目录
    /**
     * Starts as an empty list, so callers can add words without creating the list first.
     */
    public List<WordInfo> wordsList = new ArrayList<WordInfo>();

    public ResultToUnity() {

    }

    /**
     * Serializes every public field, including the nested word list, into one string.
     */
    public String getMsgJsonStr() {
        return GsonUtil.toJson(this);
    }

    //================单词的评级显示
    public static class WordInfo {
        /**
         * Each word is paired with its own score inside wordsList.
         */
        public String word;          //单词
        public int score;            //单词得分
    }
}
