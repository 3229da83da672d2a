package com.microchip.utils.gac;

import java.util.HashMap;
import java.util.Map;

/**
 * What the generators hand back: the files to write (name to template) and the template values.
 */
public class Result {
    public Map<String, String> files = new HashMap<>();
    public Map<String, Object> values = new HashMap<>();
}
