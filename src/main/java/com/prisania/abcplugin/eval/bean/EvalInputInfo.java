/*
 * Per-run input for startEval. IflyEvalImpl replaces an empty audioFileName with a timestamped
 * name.
 */
package com.prisania.abcplugin.eval.bean;

public class EvalInputInfo {

    public String evalContent;
    public String audioType;
    public String audioPath;
    public String audioFileName;

    public EvalInputInfo() {
        evalContent = "";
        audioType = "mp3";  // 默认值
        audioPath = "";
        audioFileName = "";
    }
}
