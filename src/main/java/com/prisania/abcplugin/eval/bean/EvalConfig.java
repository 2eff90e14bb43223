/*
 * Mutable settings holder handed to IEval.configEval; IflyEvalImpl reads language, category,
 * rstLevel, bos, eos, timeout and vad_enable from it each time an evaluation starts. The
 * constructor sets the saved-file fields to "" so they start non-null. getConfigString renders a
 * readable summary that EvalManager logs.
 */
package com.prisania.abcplugin.eval.bean;

public class EvalConfig {

    public String savedFileDir;
    public String savedFileName;

    // 评测结果分数加数
    public int scoreSummand = 0;
    // 评测结果分数乘数（默认为1）
    public float scoreMultiplier = 1;

    /**
     * IflyEvalImpl picks its engine from this value: "zh_cn" gives cn_vip, while anything else,
     * including this default, gives en_vip.
     */
    public String language = "en_us";
    /**
     * With "read_word", IflyEvalImpl prefixes the evaluated text with "[word]\n"; any other
     * category sends the text unchanged.
     */
    public String category = "read_word";
    public String rstLevel = "plain";
    /**
     * bos, eos and timeout are strings because IflyEvalImpl passes them straight through as
     * vad_bos, vad_eos and speech_timeout.
     */
    public String bos = "5000";
    public String eos = "3000";
    public String timeout = "-1";
    public String audioSource = "1";
    /**
     * Passed as-is to the SDK's vad_enable parameter.
     */
    public String vad_enable = "1";
    public float scoreCoeff = 1f;

    public int vadInterval = 0;
    public int vadVolume = 0;
    public int connectTimeout = 0;

    public int evalMode = 1;


    // tencent eval PARAM
    public String serverEngineType = "16k_en";

    // youdao eval PARAM
    public String youdaoLangType = "en";
    public String youdaoStrictness = "1";
    public String youdaoVadHeadSil = "3000";
    public String youdaoVadTailSil = "3000";

    public EvalConfig() {
        savedFileDir = "";
        savedFileName = "";

    }

    /**
     * StringBuffer is used only as a local builder here. The output leaves out vad_enable and the
     * youdao* fields, so they do not appear in EvalManager's config log.
     */
    public String getConfigString() {
        StringBuffer sb = new StringBuffer();
        sb.append("EvalConfig{")
                .append("savedFileDir='").append(savedFileDir).append('\'')
                .append(", savedFileName='").append(savedFileName).append('\'')
                .append(", scoreSummand=").append(scoreSummand)
                .append(", scoreMultiplier=").append(scoreMultiplier)
                .append(", language='").append(language).append('\'')
                .append(", category='").append(category).append('\'')
                .append(", rstLevel='").append(rstLevel).append('\'')
                .append(", bos='").append(bos).append('\'')
                .append(", eos='").append(eos).append('\'')
                .append(", timeout='").append(timeout).append('\'')
                .append(", audioSource='").append(audioSource).append('\'')
                .append(", scoreCoeff=").append(scoreCoeff)
                .append(", vadInterval=").append(vadInterval)
                .append(", vadVolume=").append(vadVolume)
                .append(", connectTimeout=").append(connectTimeout)
                .append(", evalMode=").append(evalMode)
                .append(", serverEngineType='").append(serverEngineType).append('\'')
                .append('}');
        return sb.toString();
    }
}
