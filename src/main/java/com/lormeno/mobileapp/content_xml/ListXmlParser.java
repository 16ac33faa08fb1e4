package com.lormeno.mobileapp.content_xml;

import android.content.ContentValues;

import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;

/**
 * Turns the content items of a module's XML into rows with the module config's fields as columns.
 */
public class ListXmlParser {
    private ConfigJsonDCMData mConfigData;

    public ListXmlParser(ConfigJsonDCMData configData) {
        mConfigData = configData;
    }

    /**
     * One row per item node the xpath selects. A field is the text of the item's child element of
     * that name, else its attribute, else null. With allChildren every child element of the item
     * becomes a column too.
     */
    public ArrayList<ContentValues> parseXmlContentData(CacheXmlFile xmlFile, boolean allChildren,
                                                        String xpath) {
        ArrayList<ContentValues> result = new ArrayList<>();
        for (Element item : xmlFile.getElements(xpath)) {
            ContentValues row = new ContentValues();
            if (mConfigData.fields != null) {
                for (String field : mConfigData.fields) {
                    Element child = getChild(item, field);
                    row.put(field, child != null ? child.getTextContent().trim()
                            : item.hasAttribute(field) ? item.getAttribute(field) : null);
                }
            }
            if (allChildren) {
                for (Node n = item.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element && !row.containsKey(n.getNodeName())) {
                        row.put(n.getNodeName(), n.getTextContent().trim());
                    }
                }
            }
            result.add(row);
        }
        return result;
    }

    /**
     * Trimmed texts of the elements the xpath selects.
     */
    public ArrayList<String> getTexts(CacheXmlFile xmlFile, String xpath) {
        ArrayList<String> result = new ArrayList<>();
        for (Element e : xmlFile.getElements(xpath)) {
            result.add(e.getTextContent().trim());
        }
        return result;
    }

    private static Element getChild(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) {
                return (Element) n;
            }
        }
        return null;
    }
}
