/*
 * Scans the XML one start tag at a time and ignores everything before the first rec_paper; the
 * next start tag that is not itself rec_paper decides the outcome, its total_score becoming the
 * Result, while a missing attribute gives null. Parse, I/O and number errors are printed and also
 * end in null, as does a document with no rec_paper.
 */
package com.prisania.abcplugin.eval.impl.iflytek.xml;

import android.text.TextUtils;
import android.util.Xml;

import com.prisania.abcplugin.eval.impl.iflytek.result.Result;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * Reads the evaluator's result XML: xml_result, then the task element, then rec_paper, whose first
 * element carries the total_score.
 */
public class XmlResultParser {

    /**
     * Null when the text is not a result.
     */
    public Result parse(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            boolean inPaper = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                // The method returns at the first child of rec_paper, so nothing nested deeper or
                // coming later is ever examined.
                if ("rec_paper".equals(parser.getName())) {
                    inPaper = true;
                } else if (inPaper) {
                    String totalScore = parser.getAttributeValue(null, "total_score");
                    if (totalScore == null) {
                        return null;
                    }
                    Result result = new Result();
                    // For <rec_paper><read_chapter total_score="3.2"> this yields 3.2; text that
                    // is not a float throws NumberFormatException, caught below.
                    result.total_score = Float.parseFloat(totalScore);
                    return result;
                }
            }
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }
}
