/*
 * Per-word entry for EvalResult.wordResultList; every field starts empty or zero.
 */
package com.prisania.abcplugin.eval.bean;

public class WordResult {
    public String word;
    public int score;
    public int pronAccuracy;
    public int pronFluency;

    public WordResult() {
        this.word = "";
        this.score = 0;
        this.pronAccuracy = 0;
        this.pronFluency = 0;
    }
}
