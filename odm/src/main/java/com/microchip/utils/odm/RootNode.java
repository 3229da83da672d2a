/*
 * Serves as the top-level "Configuration" node, keeping its direct children unique by name and
 * reading or writing a whole document. writeRootXML sorts the children and writes them with no
 * dnOrder, so readXML orders them by name when the file is read back.
 */
package com.microchip.utils.odm;

import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RootNode extends DataNode {

    private static final String rootName = "Configuration";
    private static final String oldRootName = "configuration";

    public RootNode() {
        super(rootName);
    }

    /**
     * Takes the place of the base rule: a node whose name matches an existing top-level child is
     * refused with false.
     */
    @Override
    public boolean addChild(DataNode node) {
        for(DataNode child : children) {
            if(child.name.equals(node.name))
                return false;
        }
        children.add(node);
        return true;
    }

    /**
     * Reads through readXML with no parent and always reports success.
     */
    public boolean readRootXML(Element root) {
        readXML(root, null);
        return true;
    }

    public void writeRootXML(Document doc) {
        Element rootElement = doc.createElement(rootName);
        doc.appendChild(rootElement);

        for(String key : attributes.keySet()) {
            String val = attributes.get(key);
            rootElement.setAttribute(key, val);
        }

        // Sorts the live list in place, so the node's own child order changes as well.
        Collections.sort(children);
        for(DataNode child : children) {
            child.writeXML(rootElement, -1);
        }
    }
}
