package com.microchip.utils.gac;

/**
 * A memory that assets are placed in: the internal one, whose assets go into the generated source,
 * or an external one that GeneratorHex writes as a HEX file from its offset.
 */
public class MemoryLocation {
    public enum Format {
        INTERNAL,
        HEX
    }

    private final String name;
    // The location's name in C.
    public String id;
    public Format format;
    public long offset;
    // The HEX file's name without extension; when empty the location's name is used.
    public String file;

    public MemoryLocation(String name, String id, Format format, long offset, String file) {
        this.name = name;
        this.id = id;
        this.format = format;
        this.offset = offset;
        this.file = file;
    }

    public String getName() {
        return name;
    }
}
