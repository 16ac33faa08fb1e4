package com.lormeno.mobileapp.content_xml;

import android.content.Context;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

/**
 * Holds the parsed XML of one content download or cached copy.
 */
public class CacheXmlFile {
    private String mMboId;
    private Document mDocument;

    /**
     * A non-null xml is stored at once; mboId only names the module in the log.
     */
    public CacheXmlFile(Context context, String mboId, String xml) {
        mMboId = mboId;
        if (xml != null) {
            storeCacheXml(xml);
        }
    }

    public boolean storeCacheXml(String xml) {
        return parse(new InputSource(new StringReader(xml)));
    }

    /**
     * Parses and closes the stream; a null stream stores nothing.
     */
    public boolean storeCacheXml(InputStream inputStream) {
        if (inputStream == null) {
            return false;
        }
        try (InputStream in = inputStream) {
            return parse(new InputSource(in));
        } catch (Exception e) {
            DebugLog.e(e);
            return false;
        }
    }

    private boolean parse(InputSource source) {
        try {
            mDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source);
        } catch (Exception e) {
            DebugLog.ex(e, "mboId=" + mMboId);
            mDocument = null;
        }
        return mDocument != null;
    }

    /**
     * The root element's id attribute; null when nothing is stored. A missing id gives "" unless
     * emptyAsNull.
     */
    public String getRootNodeIdFromCacheXML(boolean emptyAsNull) {
        if (mDocument == null) {
            return null;
        }
        String id = mDocument.getDocumentElement().getAttribute("id");
        return emptyAsNull && id.isEmpty() ? null : id;
    }

    /**
     * Elements the xpath selects, in document order; empty when nothing is stored or matches.
     */
    public ArrayList<Element> getElements(String xpath) {
        ArrayList<Element> result = new ArrayList<>();
        if (mDocument != null && xpath != null) {
            try {
                NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath()
                        .evaluate(xpath, mDocument, XPathConstants.NODESET);
                for (int i = 0; i < nodes.getLength(); i++) {
                    if (nodes.item(i) instanceof Element) {
                        result.add((Element) nodes.item(i));
                    }
                }
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
        return result;
    }
}
