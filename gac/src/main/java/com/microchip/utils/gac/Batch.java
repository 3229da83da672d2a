package com.microchip.utils.gac;

import java.util.ArrayList;
import java.util.List;

/**
 * The assets that go into one memory location.
 */
public class Batch {
    public MemoryLocation location;
    public List<Asset> assets = new ArrayList<>();

    public Batch(MemoryLocation location) {
        this.location = location;
    }
}
