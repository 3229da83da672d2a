package com.microchip.utils.gac;

/**
 * One asset of a project. Its address is -1 while its data goes into the generated source;
 * GeneratorHex sets it for assets in an external location.
 */
public abstract class Asset {
    public enum Type {
        IMAGE,
        PALETTE,
        FONT,
        BINARY,
        STRINGTABLE,
        GLOBAL_PALETTE
    }

    public Type type;
    public String name;
    public long address = -1;

    protected Asset(Type type, String name) {
        this.type = type;
        this.name = name;
    }

    public Type getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * The asset's bytes as they are stored, or null when it yields none.
     */
    public abstract byte[] toDataArray();
}
