package com.microchip.utils.gac;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * An image, stored as raw pixels (colours or palette indices, optionally run-length encoded) or
 * encoded as JPEG or PNG.
 */
public class ImageAsset extends Asset {
    public enum ImageFormat {
        Raw,
        JPEG,
        PNG
    }

    public enum RawPixelType {
        COLOR,
        INDEX
    }

    public enum RawCompressionMethod {
        NONE,
        RLE
    }

    public BufferedImage image;
    public GACState.ColorMode colorMode = GACState.ColorMode.RGB_565;
    public RawPixelType pixelMode = RawPixelType.COLOR;
    public ImageFormat outputFormat = ImageFormat.Raw;
    public RawCompressionMethod compressionType = RawCompressionMethod.NONE;
    public boolean maskEnabled;
    public GACColor maskColor = new GACColor(0, 0, 0, 255);
    public boolean directBlit;
    // The palette that INDEX pixels point into.
    public PaletteAsset palette;

    public ImageAsset(String name, BufferedImage image) {
        super(Type.IMAGE, name);
        this.image = image;
    }

    public GACState.ColorMode getColorMode() {
        return colorMode;
    }

    public RawPixelType getPixelMode() {
        return pixelMode;
    }

    public ImageFormat getOutputFormat() {
        return outputFormat;
    }

    public RawCompressionMethod getCompressionType() {
        return compressionType;
    }

    public boolean getMaskEnabled() {
        return maskEnabled;
    }

    public GACColor getMaskColor() {
        return maskColor;
    }

    public boolean getDirectBlit() {
        return directBlit;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public String getPaletteName() {
        return palette == null ? "NULL" : palette.name;
    }

    /**
     * The mask colour as a value of the global palette's mode.
     */
    public int getMaskPaletteColor() {
        return maskColor.toInteger(GlobalPaletteAsset.mode);
    }

    public int getDataSize() {
        byte[] data = toDataArray();
        return data == null ? 0 : data.length;
    }

    /**
     * Bytes a pixel: the colour mode's width for Raw; JPEG and PNG have no fixed width, so 0.
     */
    public static int formatToBytes(ImageFormat format, GACState.ColorMode mode) {
        if (format != ImageFormat.Raw) {
            return 0;
        }
        switch (mode) {
            case GS_8:
            case RGB_332:
                return 1;
            case RGB_565:
            case RGBA_5551:
                return 2;
            case RGB_888:
                return 3;
            default:
                return 4;
        }
    }

    /**
     * JPEG or PNG as ImageIO encodes them, null where it cannot; Raw as the pixels row by row, with
     * RLE as runs of up to 255 equal pixels, each a count byte then the pixel. INDEX without a
     * palette gives null.
     */
    @Override
    public byte[] toDataArray() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (outputFormat != ImageFormat.Raw) {
            try {
                return ImageIO.write(image, outputFormat.name(), out) ? out.toByteArray() : null;
            } catch (IOException ex) {
                return null;
            }
        }
        if (pixelMode == RawPixelType.INDEX && palette == null) {
            return null;
        }

        byte[] run = null;
        int runLength = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                byte[] pixel = pixelBytes(image.getRGB(x, y));
                if (compressionType == RawCompressionMethod.NONE) {
                    out.writeBytes(pixel);
                } else if (runLength > 0 && runLength < 255 && Arrays.equals(pixel, run)) {
                    runLength++;
                } else {
                    writeRun(out, runLength, run);
                    run = pixel;
                    runLength = 1;
                }
            }
        }
        writeRun(out, runLength, run);
        return out.toByteArray();
    }

    private static void writeRun(ByteArrayOutputStream out, int runLength, byte[] pixel) {
        if (runLength > 0) {
            out.write(runLength);
            out.writeBytes(pixel);
        }
    }

    /**
     * A pixel given as ARGB: its colour's bytes, or the index of the palette's nearest colour.
     */
    private byte[] pixelBytes(int argb) {
        GACColor color = new GACColor((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, argb >>> 24);
        if (pixelMode == RawPixelType.COLOR) {
            return color.toBytes(colorMode);
        }

        int nearest = 0;
        long nearestDistance = Long.MAX_VALUE;
        for (int i = 0; i < palette.colors.length; i++) {
            GACColor c = palette.colors[i];
            long distance = square(c.red - color.red) + square(c.green - color.green)
                    + square(c.blue - color.blue) + square(c.alpha - color.alpha);
            if (distance < nearestDistance) {
                nearest = i;
                nearestDistance = distance;
            }
        }
        return new byte[] { (byte) nearest };
    }

    private static long square(int value) {
        return (long) value * value;
    }
}
