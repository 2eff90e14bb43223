package com.prisania.abcplugin.eval.impl.sdkbean;

// eval info
public class EvalInfo {
    /**
     * All three fields start null, and nothing in this class fills or checks them.
     */
    public String audioType;  // audio type
    public String audioPath;  // audio path
    public String content;    // evaluated content

}
