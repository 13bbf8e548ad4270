/*
 * Evaluates the path expression over the whole document as a node set, then reads the name and
 * value expressions relative to each node and stores their text.
 */
package com.st.wb2mx.ioc_gen;

import java.util.HashMap;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the defines of a Workbench project as a map of each define's name to its value.
 */
public class DefineExtractor {

    private final Define_Path_and_Definition definition;

    public DefineExtractor(final Define_Path_and_Definition definition) {
        this.definition = definition;
    }

    /**
     * A name or value whose node is missing is null.
     */
    public Map<String, Object> extract(final Document document) throws XPathExpressionException {
        final XPath xpath = XPathFactory.newInstance().newXPath();
        final NodeList defines = (NodeList) xpath.evaluate(definition.path, document, XPathConstants.NODESET);
        final Map<String, Object> data_model = new HashMap<>();
        for (int i = 0; i < defines.getLength(); i++) {
            final Node define = defines.item(i);
            // A later define with the same name overwrites an earlier one, and defines lacking a
            // name node share the single null key.
            data_model.put(text(xpath, definition.name, define), text(xpath, definition.value, define));
        }
        return data_model;
    }

    private static String text(final XPath xpath, final String expression, final Node define) throws XPathExpressionException {
        // NODE yields only the first match, and getTextContent joins all descendant text.
        final Node node = (Node) xpath.evaluate(expression, define, XPathConstants.NODE);
        return node == null ? null : node.getTextContent();
    }
}
