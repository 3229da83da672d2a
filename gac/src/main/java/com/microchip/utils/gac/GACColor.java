package com.microchip.utils.gac;

import java.io.ByteArrayOutputStream;

/**
 * A colour of 8-bit channels (0 to 255).
 */
public class GACColor {
    public int red, green, blue, alpha;

    public GACColor(int red, int green, int blue, int alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    /**
     * The colour packed into the mode, e.g. RGB_565 rrrrrggggggbbbbb, RGBA_8888 0xRRGGBBAA.
     */
    public int toInteger(GACState.ColorMode mode) {
        switch (mode) {
            case GS_8:
                return (red * 299 + green * 587 + blue * 114) / 1000;
            case RGB_332:
                return ((red >> 5) << 5) | ((green >> 5) << 2) | (blue >> 6);
            case RGB_565:
                return ((red >> 3) << 11) | ((green >> 2) << 5) | (blue >> 3);
            case RGBA_5551:
                return ((red >> 3) << 11) | ((green >> 3) << 6) | ((blue >> 3) << 1) | (alpha >= 128 ? 1 : 0);
            case RGB_888:
                return (red << 16) | (green << 8) | blue;
            case RGBA_8888:
                return (red << 24) | (green << 16) | (blue << 8) | alpha;
            default:
                return (alpha << 24) | (red << 16) | (green << 8) | blue;
        }
    }

    /**
     * The bytes that data arrays hold for the mode: the packed value low byte first, but red,
     * green, blue, alpha for the 32-bit modes.
     */
    byte[] toBytes(GACState.ColorMode mode) {
        if (mode == GACState.ColorMode.RGBA_8888 || mode == GACState.ColorMode.ARGB_8888) {
            return new byte[] { (byte) red, (byte) green, (byte) blue, (byte) alpha };
        }
        return Utils.littleEndian(toInteger(mode), ImageAsset.formatToBytes(ImageAsset.ImageFormat.Raw, mode));
    }

    /**
     * The colours' bytes in the mode, one after another.
     */
    static byte[] toBytes(Iterable<GACColor> colors, GACState.ColorMode mode) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (GACColor color : colors) {
            out.writeBytes(color.toBytes(mode));
        }
        return out.toByteArray();
    }
}
