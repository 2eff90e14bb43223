package com.prisania.abcplugin.eval.impl.sdkbean;

// definition of callback type
public class SdkCallBackType {
    /**
     * These numbers are fixed codes, so renumbering one changes what every receiver compares
     * against.
     */
    public static final int didStartRecord = 0;       //开始录音
    public static final int didCancelRecord = 1;      //取消录音
    public static final int didStopRecord = 2;        //结束录音
    public static final int didEvalateSucessed = 3;   //评测结束，成功
    public static final int didEvalateFailed = 4;     //评测结束，失败
    public static final int didUpdateVolume = 5;      //语音音量
    public static final int didRealTimeEvalateAll = 6;      //实时回调评测结果
    public static final int oralEvaluatingAudioBusying = 7;   //录音接口被占用

}
