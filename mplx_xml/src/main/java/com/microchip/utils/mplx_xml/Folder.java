/*
 * Represents one node of a folder tree that holds child folders and file items. Items are
 * deduplicated by physical path when added. Lookups scan linearly and return the first match or
 * null. The parent link is public and starts null, and nothing in this class assigns it.
 */
package com.microchip.utils.mplx_xml;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Folder {
	public Folder parent = null;
	public String name;
	public String displayName;
	public boolean projectFiles;
	
	public List<Folder> children;
	public List<Item> items;
	
	public Folder() {
		children = new ArrayList<Folder>();
		items = new ArrayList<Item>();
	}
	
	public Folder getParent() {
		return parent;
	}
	
	public int size() {
        return items.size();
    }
	
	public void removeFolder(Folder folder) {
        children.remove(folder);
    }
	
	public void addItem(Item item) {
        // check to see if it exists first
        for (Item mne : items) {
            // A second item with an already present physical path is dropped, so the first one
            // added stays.
            if (mne.physicalPath.equals(item.physicalPath)) {
                return; // avoid duplication
            }
        }
        items.add(item);
    }

    public void removeItem(Item item) {
        items.remove(item);
    }

    public Item findItemByName(String name) {
        for (Item item : items) {
            File f = new File(item.logicalPath);
            if (f.getName().equals(name)) {
                return item;
            }
        }
        return null;
    }

    public Item findItemByPath(String path) {
        for (Item item : items) {
            if (item.physicalPath.equals(path)) {
                return item;
            }
        }
        return null;
    }
    
    public Folder findFolderByDisplayName(String name) {
        for (Folder folder : children) {
            // Compares display names, not names.
            if (folder.displayName.equals(name)) {
                return folder;
            }
        }
        return null;
    }
}
