/*
 * Holds one evaluation reply: requestId, errorCode and action at the top, plus a result with
 * sentence-level scores, a list of words and, under each word, a list of phonemes. Every field is
 * nullable and starts as null, so a reader must null-check each level before using it.
 */
package com.prisania.abcplugin.eval.impl.youdao.eval.bean

class YDEvalResp {
    var result: ResultDTO? = null
    private var requestId: String? = null
    private var errorCode: String? = null
    private var action: String? = null
    fun getRequestId(): String? {
        return requestId
    }

    fun setRequestId(requestId: String?) {
        this.requestId = requestId
    }

    fun getErrorCode(): String? {
        return errorCode
    }

    fun setErrorCode(errorCode: String?) {
        this.errorCode = errorCode
    }

    fun getAction(): String? {
        return action
    }

    fun setAction(action: String?) {
        this.action = action
    }

    /**
     * Scores for the whole utterance, each null until set; words carries the per-word detail.
     */
    class ResultDTO {
        var start: Double? = null
        var status: String? = null
        var service: String? = null
        var dialog_id: String? = null
        var isFinal: Boolean? = null
        var speed: Double? = null
        var liaison_ref: String? = null
        var intonation: String? = null
        var fluency: Double? = null
        var overall: Double? = null
        var end: Double? = null
        var integrity: Double? = null
        var pronunciation: Double? = null
        var refText: String? = null
        var words: List<WordsDTO>? = null

        /**
         * One entry of words, with its own score, time span and position index; phonemes nests one
         * level further.
         */
        class WordsDTO {
            var pronunciation: Double? = null
            var word: String? = null
            var start: Double? = null
            var end: Double? = null
            var index: Int? = null
            var phonemes: List<PhonemesDTO>? = null

            /**
             * Per-phoneme detail. The Boolean flags use the nullable wrapper, so an unset value
             * differs from false.
             */
            class PhonemesDTO {
                var judge: Boolean? = null
                var pronunciation: Double? = null
                var stressRef: Boolean? = null
                var phoneme: String? = null
                var start: Double? = null
                var end: Double? = null
                var stressDetect:Boolean?=null
                var calibration: String? = null
                var prominence:Double?=null


            }
        }
    }
}
