package com.microchip.utils.gac;

import java.util.Arrays;

/**
 * A list of colours stored in one colour mode; INDEX images point into it.
 */
public class PaletteAsset extends Asset {
    public GACState.ColorMode format;
    public GACColor[] colors;

    public PaletteAsset(String name, GACState.ColorMode format, GACColor[] colors) {
        super(Type.PALETTE, name);
        this.format = format;
        this.colors = colors;
    }

    /**
     * The size of the palette's data in bytes.
     */
    public int getSize() {
        return colors.length * ImageAsset.formatToBytes(ImageAsset.ImageFormat.Raw, format);
    }

    @Override
    public byte[] toDataArray() {
        return GACColor.toBytes(Arrays.asList(colors), format);
    }
}
