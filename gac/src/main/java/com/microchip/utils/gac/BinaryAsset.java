/*
 * Wraps a byte array as a BINARY asset whose data array is that same array, not a copy.
 */
package com.microchip.utils.gac;

/**
 * Raw bytes, stored as they are.
 */
public class BinaryAsset extends Asset {
    public byte[] data;

    public BinaryAsset(String name, byte[] data) {
        super(Type.BINARY, name);
        this.data = data;
    }

    @Override
    public byte[] toDataArray() {
        return data;
    }
}
