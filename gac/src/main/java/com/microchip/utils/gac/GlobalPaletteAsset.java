package com.microchip.utils.gac;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The palette shared by the whole project: at most 256 colours in the static mode, generated only
 * when its flag is set.
 */
public class GlobalPaletteAsset extends Asset {
    public static GACState.ColorMode mode = GACState.ColorMode.RGB_565;

    public List<GACColor> colors = new ArrayList<>();
    public boolean generate;

    public GlobalPaletteAsset(String name) {
        super(Type.GLOBAL_PALETTE, name);
    }

    public boolean getGenerate() {
        return generate;
    }

    /**
     * Exactly 256 entries in the mode; entries past the colours are zero.
     */
    @Override
    public byte[] toDataArray() {
        return Arrays.copyOf(GACColor.toBytes(colors, mode), 256 * ImageAsset.formatToBytes(ImageAsset.ImageFormat.Raw, mode));
    }
}
