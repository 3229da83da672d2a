/*
 * Records a file's physical and logical paths plus two flag maps keyed by the keys of configList,
 * with each key starting false. The setters change only exclusions; overrides is a separate map
 * filled at construction, so later exclusion changes do not reach it.
 */
package com.microchip.utils.mplx_xml;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Item {
	public String physicalPath;
	public String logicalPath;
	// Used with configList
	public Map<String, Boolean> exclusions;
	public Map<String, Boolean> overrides;
	
	public Item(String physicalPath, String logicalPath, Map<String, String> configList) {
		this.physicalPath = physicalPath;
		this.logicalPath = logicalPath;
		this.exclusions = new HashMap<String, Boolean>();
		this.overrides = new HashMap<String, Boolean>();
		for(String key : configList.keySet()) {
			exclusions.put(key, false);
		}
		this.overrides.putAll(this.exclusions);
	}
	
	public void setIncluded(String name) {
		// Adds name with false even when it was not a configList key.
		exclusions.put(name, false);
	}
	
	public void setAllExcluded() {
		Iterator<String> itr = exclusions.keySet().iterator();
		while (itr.hasNext()) {
			String val = itr.next();
			// Replacing the value of an existing key is not a structural change, so the iterator
			// stays valid.
			exclusions.put(val, true);
		}
	}
	
	public void setExcludedExceptFrom(String name) {
		Iterator<String> itr = exclusions.keySet().iterator();
		while (itr.hasNext()) {
			String val = itr.next();
			// Name keeps its current value and is not added if absent.
			if (val.equals(name)) continue;
			exclusions.put(val, true);
		}
	}
	
}
