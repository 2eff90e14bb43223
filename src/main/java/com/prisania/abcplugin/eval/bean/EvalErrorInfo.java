/*
 * Error report passed to onEvalError; IflyEvalImpl fills errorCode and errorMsg.
 */
package com.prisania.abcplugin.eval.bean;

public class EvalErrorInfo {
    public int errorCode = 0;
    public String errorMsg = "";
    public String errorDetail = "";

    public EvalErrorInfo() {
    }
}
