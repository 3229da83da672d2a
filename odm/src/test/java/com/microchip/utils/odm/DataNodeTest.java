/*
 * Tests DataNode and RootNode: typed attributes and child values with their fallbacks, rules that
 * reject certain attributes and children, deep copy, and an XML round trip through a
 * "Configuration" element. Each test builds its trees in memory, and the last one writes to and
 * reads from a blank DOM document.
 */
package com.microchip.utils.odm;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class DataNodeTest {

    private static DataNode leaf(String name, String value) {
        DataNode node = new DataNode(name);
        node.setValue(value);
        return node;
    }

    private static List<String> childNames(DataNode node) {
        return node.getChildren().stream().map(DataNode::getName).collect(Collectors.toList());
    }

    @Test
    void typedAttributesAndChildValues() {
        DataNode node = new DataNode("display");
        assertTrue(node.setIntegerAttribute("width", 320));
        assertTrue(node.setLongAttribute("address", 0x100000000L));
        assertTrue(node.setBooleanAttribute("visible", true));
        // "dnOrder" is refused and never stored, as hasAttribute confirms below.
        assertFalse(node.setAttribute("dnOrder", "3"));
        // Setting an existing attribute returns false, and the value stays 320.
        assertFalse(node.setAttribute("width", "640"));

        assertEquals(320, node.getIntegerAttribute("width"));
        assertEquals(0x100000000L, node.getLongAttribute("address"));
        assertTrue(node.getBooleanAttribute("visible"));
        assertFalse(node.hasAttribute("dnOrder"));
        assertEquals("", node.getAttribute("missing"));

        node.addChild(leaf("depth", "16"));
        node.addChild(leaf("size", "4294967296"));
        node.addChild(leaf("enabled", "true"));
        node.addChild(leaf("label", "wide"));
        // A node cannot become its own child.
        assertFalse(node.addChild(node));
        assertEquals(16, node.getChildIntegerValue("depth"));
        assertEquals(4294967296L, node.getChildLongValue("size"));
        assertTrue(node.getChildBooleanValue("enabled"));
        // A child value that is not a number reads as 0.
        assertEquals(0, node.getChildIntegerValue("label"));
        // A missing child reads as an empty string, like a missing attribute.
        assertEquals("", node.getChildValue("missing"));
    }

    @Test
    void copyIsDeep() {
        DataNode node = new DataNode("project");
        node.setAttribute("kind", "app");
        DataNode child = leaf("name", "demo");
        node.addChild(child);

        // Changes to the copy's attributes, child values and children leave the original
        // untouched.
        DataNode copy = node.copy();
        copy.removeAttribute("kind");
        copy.getFirstChildByName("name").setValue("other");
        copy.addChild(leaf("extra", "1"));

        assertEquals("app", node.getAttribute("kind"));
        assertEquals("demo", child.getValue());
        assertEquals(1, node.getChildCount());
        assertEquals("other", copy.getChildValue("name"));
    }

    @Test
    void xmlRoundTripKeepsTreeAndChildOrder() throws Exception {
        RootNode root = new RootNode();
        root.setAttribute("version", "2");
        DataNode display = new DataNode("display");
        display.addChild(leaf("width", "320"));
        display.addChild(leaf("height", "240"));
        display.addChild(leaf("depth", "16"));
        display.getFirstChildByName("width").setAttribute("unit", "px");
        DataNode project = new DataNode("project");
        project.addChild(leaf("name", "demo"));
        root.addChild(project);
        root.addChild(display);
        // The root already has a "display" child, so a second child of that name is refused.
        assertFalse(root.addChild(new DataNode("display")));

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        // Writes the tree into the document under a "Configuration" element.
        root.writeRootXML(doc);
        RootNode read = new RootNode();
        assertTrue(read.readRootXML(doc.getDocumentElement()));

        assertEquals("Configuration", doc.getDocumentElement().getNodeName());
        assertEquals("2", read.getAttribute("version"));
        // The root's children come back as display, project even though project was added first,
        // while display keeps width, height, depth in insertion order.
        assertEquals(List.of("display", "project"), childNames(read));
        DataNode readDisplay = read.getFirstChildByName("display");
        assertEquals(List.of("width", "height", "depth"), childNames(readDisplay));
        // A node that only has children reads back with an empty value.
        assertEquals("", readDisplay.getValue());
        assertEquals(240, readDisplay.getChildIntegerValue("height"));
        assertEquals("px", readDisplay.getFirstChildByName("width").getAttribute("unit"));
        assertEquals("demo", read.getFirstChildByName("project").getChildValue("name"));
    }
}
