/*
 * Parses the file named by the first argument into a DOM Document, fills a RootNode from its
 * document element, prints that tree, then serializes a new Document that the same RootNode fills.
 */
package com.microchip.utils.odm;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Reads an XML file into a RootNode, prints the tree and writes it back to standard output.
 */
public class OdmExample {
    public static void main(String[] args) throws Exception {
        Document in = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(args[0]));
        RootNode root = new RootNode();
        root.readRootXML(in.getDocumentElement());
        print(root, "");

        Document out = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        root.writeRootXML(out);
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(out), new StreamResult(System.out));
        System.out.println();
    }

    private static void print(DataNode node, String indent) {
        // Copying into a TreeMap prints the attributes sorted by name, whatever order
        // node.attributes keeps.
        Map<String, String> attributes = new TreeMap<>(node.attributes);
        // The value part is left out when the value is empty, and the attribute part when there
        // are none, so such a node prints as just its name.
        System.out.println(indent + node.getName()
                + (node.getValue().isEmpty() ? "" : " = \"" + node.getValue() + "\"")
                + (attributes.isEmpty() ? "" : " " + attributes));
        for (DataNode child : node.getChildren()) {
            print(child, indent + "  ");
        }
    }
}
