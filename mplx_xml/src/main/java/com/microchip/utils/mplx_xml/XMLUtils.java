/*
 * Parses with a default DocumentBuilderFactory, which is not namespace aware, and writes with an
 * identity transformer using default output settings. The lookups all go through
 * findElementsByName: findElement takes its first match, or null, and findNode returns that same
 * element as a Node.
 */
package com.microchip.utils.mplx_xml;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads and writes the project's DOM and finds direct child elements by name. A null parent finds
 * nothing, so lookups can be chained without checks in between.
 */
public class XMLUtils {

    public static Document readXMLDocument( File file ) throws ParserConfigurationException, SAXException, IOException {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( file );
    }

    public static void writeXMLDocument( Document doc, File file ) throws TransformerException {
        TransformerFactory.newInstance().newTransformer().transform( new DOMSource( doc ), new StreamResult( file ) );
    }

    public static Node findNode( Node parent, String name ) {
        return findElement( parent, name );
    }

    public static Element findElement( Node parent, String name ) {
        // Builds the whole match list just to take its head, so the result is the first match in
        // document order.
        List<Element> elements = findElementsByName( parent, name );
        return elements.isEmpty() ? null : elements.get( 0 );
    }

    public static List<Element> findElementsByName( Node parent, String name ) {
        // A new list on each call, empty for a null parent or no match, so callers may modify it.
        List<Element> elements = new ArrayList<>();
        if ( parent == null ) {
            return elements;
        }

        NodeList children = parent.getChildNodes();
        // Only direct children are scanned; deeper descendants with the same name are not found.
        for ( int i = 0; i < children.getLength(); i++ ) {
            Node child = children.item( i );
            // The name must match exactly, prefix and case included; text, comment and other
            // non-element nodes are skipped.
            if ( child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals( name ) ) {
                elements.add( (Element) child );
            }
        }
        return elements;
    }
}
