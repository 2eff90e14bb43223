package com.prisania.abcplugin.eval.impl.iflytek.result;

/**
 * One iFlytek evaluation result, as XmlResultParser reads it from the result XML.
 */
public class Result {
    /**
     * The total_score of the evaluated paper.
     */
    public float total_score;
}
