/*
 * Holds a tree of named nodes, each with a text value, a map of string attributes and a list of
 * children, and maps it to and from DOM elements. The typed getters and setters store every value
 * as a string and parse it when read. readXML builds the tree from an element by recursing into
 * each child element, and writeXML writes it back the same way. writeXML records each child's list
 * position in a "dnOrder" attribute, and readXML sorts children with compareTo, so a written order
 * comes back in the same sequence.
 */
package com.microchip.utils.odm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataNode implements Comparable<DataNode> {
    String name;
    String value;
    /**
     * Holds -1 when the node has no recorded position; readXML fills it from dnOrder and compareTo
     * sorts by it.
     */
    int orderID;
    Map<String, String> attributes;
    List<DataNode> children;

    public DataNode(String name) {
        this.name = name;
        this.value = "";
        this.orderID = -1;
        this.attributes = new HashMap<>();
        this.children = new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Returns false and leaves the map unchanged when the name is dnOrder or is already present,
     * so an attribute is never overwritten; call removeAttribute first to replace one.
     */
    public boolean setAttribute(String name, String value) {
        // "dnOrder" is reserved for the child ordering written by writeXML
        if(name.equals("dnOrder"))
            return false;

        if(attributes.containsKey(name))
            return false;
        attributes.put(name, value);
        return true;
    }
    /**
     * String.valueOf of a null Integer stores the text "null".
     */
    public boolean setIntegerAttribute(String name, Integer value) {
        return setAttribute(name, String.valueOf(value));
    }
    public boolean setLongAttribute(String name, Long value) {
        return setAttribute(name, String.valueOf(value));
    }
    public boolean setBooleanAttribute(String name, Boolean value) {
        return setAttribute(name, String.valueOf(value));
    }
    public void removeAttribute(String name) {
        attributes.remove(name);
    }

    public boolean hasAttribute(String name) {
        return attributes.containsKey(name);
    }
    /**
     * A missing attribute gives "", which cannot be told apart from a stored empty value.
     */
    public String getAttribute(String name) {
        if(!attributes.containsKey(name))
            return "";
        return attributes.get(name);
    }
    public int getIntegerAttribute(String name) {
        if(!attributes.containsKey(name))
            return 0;
        // A stored text that is not an integer throws NumberFormatException, whereas
        // getChildIntegerValue returns 0 in that case.
        return Integer.valueOf(attributes.get(name));
    }
    public long getLongAttribute(String name) {
        if(!attributes.containsKey(name))
            return 0;
        return Long.valueOf(attributes.get(name));
    }
    public boolean getBooleanAttribute(String name) {
        if(!attributes.containsKey(name))
            return false;
        return Boolean.valueOf(attributes.get(name));
    }

    public int getChildCount() { return children.size(); }
    /**
     * Only null and the node itself are rejected; duplicate names are accepted.
     */
    public boolean addChild(DataNode node) {
        if(node == null || node == this)
            return false;

        children.add(node);
        return true;
    }

    public void removeChildrenByName(String name) {
        Iterator<DataNode> itr = children.iterator();
        while(itr.hasNext()) {
            DataNode node = itr.next();
            if(node.name.equals(name))
                itr.remove();
        }
    }

    /**
     * Returns the first match in list order, which after readXML is the sorted order.
     */
    public DataNode getFirstChildByName(String name) {
        for(DataNode node : children)
            if(node.name.equals(name))
                return node;
        return null;
    }

    public List<DataNode> getChildrenByName(String name) {
        List<DataNode> list = new ArrayList<>();
        for(DataNode node : children)
            if(node.name.equals(name))
                list.add(node);
        return list;
    }
    /**
     * A read-only view, so later addChild calls show up in it.
     */
    public List<DataNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public String getChildValue(String name) {
        DataNode child = getFirstChildByName(name);
        if(child == null)
            return "";
        return child.value;
    }
    /**
     * Returns 0 both when the child is absent and when its value does not parse, e.g. "12a" gives
     * 0.
     */
    public int getChildIntegerValue(String name) {
        DataNode child = getFirstChildByName(name);
        if(child == null)
            return 0;
        Integer val = 0;
        try {
            val = Integer.valueOf(child.value);
        }
        catch (NumberFormatException ex) {
            return 0;
        }

        return val;
    }
    public long getChildLongValue(String name) {
        DataNode child = getFirstChildByName(name);
        if(child == null)
            return 0;
        Long val = 0L;
        try {
            val = Long.valueOf(child.value);
        }
        catch (NumberFormatException ex) {
            return 0;
        }

        return val;
    }
    public boolean getChildBooleanValue(String name) {
        DataNode child = getFirstChildByName(name);
        if(child == null)
            return false;
        Boolean val = false;
        try {
            val = Boolean.valueOf(child.value);
        }
        catch (NumberFormatException ex) {
            return false;
        }

        return val;
    }

    /**
     * Text and comment nodes do not count; only a direct child element makes this true.
     */
    private boolean hasDescendents(Element el) {
        NodeList list = el.getChildNodes();
        for(int i = 0; i < list.getLength(); i++) {
            if(list.item(i).getNodeType() == Node.ELEMENT_NODE)
                return true;
        }
        return false;
    }
    public boolean readXML(Element target, DataNode parent) {

        // Only elements written by writeXML below the top level carry dnOrder; without it orderID
        // stays -1 and sorting puts the node after its ordered siblings, by name.
        if(target.hasAttribute("dnOrder"))
            orderID = Integer.valueOf(target.getAttribute("dnOrder"));

        // A leaf element's value is its trimmed text, e.g. "  42 " becomes "42"; an element with
        // child elements gets "" and its loose text is dropped.
        if(!hasDescendents(target)) {
            this.value = target.getTextContent();
            if(this.value != null && !this.value.isEmpty())
                this.value = this.value.trim();
        }
        else {
            this.value = "";
        }

        // Attributes go straight into the map without setAttribute's checks, so a dnOrder read
        // here is kept.
        NamedNodeMap attrs = target.getAttributes();
        for(int i = 0; i < attrs.getLength(); i++) {
            Node attr = attrs.item(i);
            attributes.put(attr.getNodeName(), attr.getNodeValue());
        }

        NodeList childList = target.getChildNodes();
        for(int i = 0; i < childList.getLength(); i++) {
            if(childList.item(i).getNodeType() == Node.ELEMENT_NODE) {
                DataNode child = new DataNode(childList.item(i).getNodeName());
                // The child is added to the list before it is read.
                this.children.add(child);
                if(!child.readXML((Element) childList.item(i), this))
                    return false;
            }
        }
        // Restores the order that writeXML recorded, e.g. children read with dnOrder 1 then 0 end
        // up as 0, 1.
        Collections.sort(this.children);

        return true;
    }

    /**
     * order is this node's index among its siblings; a negative value writes no dnOrder.
     */
    public void writeXML(Element parent, int order) {
        Element el = parent.getOwnerDocument().createElement(name);
        parent.appendChild(el);

        // Text is written only for leaves, which matches how readXML reads values.
        if(children.isEmpty()) {
            if(value != null && !value.isEmpty())
                el.setTextContent(value);
        }

        for(String key : attributes.keySet()) {
            String val = attributes.get(key);
            el.setAttribute(key, val);
        }
        // Set after the attribute loop, so a dnOrder kept from readXML is replaced by the current
        // index.
        if(order >= 0) {
            el.setAttribute("dnOrder", String.valueOf(order));
        }

        // Each child's list index becomes its dnOrder, so the list order survives a write and
        // read.
        for(int i = 0; i < children.size(); i++) {
            children.get(i).writeXML(el, i);
        }
    }

    @Override
    public int compareTo(DataNode o) {
        // For example, orderID 2 sorts before 5; a node with orderID -1 follows those with an
        // order, and two such nodes compare by name, so "alpha" comes before "beta".
        if(orderID >= 0 && o.orderID >= 0) {
            if(orderID == o.orderID)
                return 0;
            else
                return (orderID < o.orderID) ? -1 : 1;
        }
        // When only one node has an order, that node comes first.
        if(orderID >= 0 || o.orderID >= 0)
            return (orderID >= 0) ? -1 : 1;

        return name.compareTo(o.name);
    }

    /**
     * Makes a deep copy: the attribute map and every child are copied recursively, so changes to
     * the copy leave the original untouched.
     */
    public DataNode copy() {
        DataNode node = new DataNode(name);

        node.orderID = orderID;
        node.value = value;
        node.attributes = new HashMap<String, String>(attributes);

        for(DataNode child : children) {
            DataNode childClone = child.copy();
            node.children.add(childClone);
        }

        return node;
    }
}
