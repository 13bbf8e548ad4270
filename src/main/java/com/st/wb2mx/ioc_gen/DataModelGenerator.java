package com.st.wb2mx.ioc_gen;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

public class DataModelGenerator {

    /**
     * Parses a Workbench project file and returns its defines in a map that the caller may change.
     */
    public static Map<String, Object> fromXML(final String file, final DefineExtractor defineExtractor) throws XPathExpressionException, ParserConfigurationException, IOException, SAXException {
        return defineExtractor.extract(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file)));
    }
}
