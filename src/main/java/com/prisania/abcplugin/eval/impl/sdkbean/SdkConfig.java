package com.prisania.abcplugin.eval.impl.sdkbean;

/**
 * 外面需要配置进来的参数
 */
public class SdkConfig {
    //===============公共部分
    public String language = "en_us"; // 测评语种
    public String category = "read_word"; // 测评题型
    public String rstLevel = "plain"; // 结果级别
    /**
     * The timeouts are kept as numeric text, so set them as strings such as "5000", not as ints.
     */
    public String bos = "5000";   // 前端点超时
    public String eos = "1800";   // 后端点超时
    public String timeout = "-1"; //评测超时
    public String audioSource = "1";  //音频源
    public float scoreCoeff = 1.0f; //打分系数
    public int vadInterval = 0;    //静音间隔
    public int vadVolume = 0;      //静音音量阈值
    public int connectTimeout = 0;  //连接超时
    public int evalMode = 1;      //评测模式

    //================讯飞外部配置
    public String serverEngineType = "16k_en";


    //================有道外部配置
    public String youdaoLangType = "en";  //有道评测语种
    public String youdaoStrictness = "1";  //严格度
    public String youdaoVadHeadSil = "3000";  //前端静音时长
    /**
     * These silence lengths are numeric strings too, unlike the int vad fields above.
     */
    public String youdaoVadTailSil = "3000";  //后端静音时长


}
