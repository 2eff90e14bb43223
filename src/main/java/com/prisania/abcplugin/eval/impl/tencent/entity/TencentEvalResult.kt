/*
 * Holds a Tencent speech-evaluation response: a status code and message plus an optional result
 * with overall accuracy, fluency, a suggested score and per-word accuracy. Every field starts out
 * null except SentenceId, so a response without these values leaves them unset.
 */
package com.prisania.abcplugin.eval.impl.tencent.entity

class TencentEvalResult {
    /**
     * Code : 0
     * Message :
     * Result : {"PronAccuracy":100,"PronFluency":100,"SentenceId":0,"SuggestedScore":100,"Words":[{"PronAccuracy":100,"Word":"hello"},{"PronAccuracy":100,"Word":"world"}]}
     */
    var code: Int? = null
    var message: String? = null
    val result: ResultDTO? = null

    class ResultDTO {
        /**
         * PronAccuracy : 100
         * PronFluency : 100
         * SentenceId : 0
         * SuggestedScore : 100
         * Words : [{"PronAccuracy":100,"Word":"hello"},{"PronAccuracy":100,"Word":"world"}]
         */
        var PronAccuracy: Double? = null
        var PronFluency: Double? = null
        /**
         * Defaults to -1 rather than null, so a missing id reads as -1 and can be told apart from
         * the sample's id of 0.
         */
        var SentenceId = -1
        var SuggestedScore: Double? = null
        var Words: List<WordsDTO>? = null

        class WordsDTO {
            /**
             * PronAccuracy : 100
             * Word : hello
             */
            var PronAccuracy: Double? = null
            var Word: String? = null
        }
    }
}
