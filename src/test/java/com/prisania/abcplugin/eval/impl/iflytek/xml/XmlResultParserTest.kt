/*
 * Checks that XmlResultParser takes total_score only from a read_chapter nested under
 * read_sentence and rec_paper. It returns null for empty text, JSON, a bare read_word element, or
 * a read_chapter that has no score.
 */
package com.prisania.abcplugin.eval.impl.iflytek.xml

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class XmlResultParserTest {
    @Test
    fun readsTheTotalScoreOfAResultOnly() {
        val parser = XmlResultParser()
        val xml = """<?xml version="1.0" ?><xml_result><read_sentence lan="en"><rec_paper>
            <read_chapter total_score="87.6"><sentence total_score="80.0"/></read_chapter></rec_paper></read_sentence></xml_result>"""
        // The chapter's 87.6 must win over the nested sentence's 80.0.
        assertEquals(87.6f, parser.parse(xml)!!.total_score)
        for (text in listOf("", "{\"total_score\":5}", "<read_word total_score=\"5\"/>", "<rec_paper><read_chapter/></rec_paper>")) {
            // Passing the input as the assertion message names the case that failed.
            assertNull(text, parser.parse(text))
        }
    }
}
