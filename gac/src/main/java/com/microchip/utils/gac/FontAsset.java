package com.microchip.utils.gac;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A font holding the characters of a text, its glyphs drawn with java.awt.Font into bitmaps.
 */
public class FontAsset extends Asset {
    /**
     * Code points from start to end, both included.
     */
    public static class Range {
        public int start, end;

        Range(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * The glyphs by range: lookupTables.get(i) holds, for each glyph of range i, its offset in the
     * glyph data (4 bytes) and its width in pixels (2 bytes), low bytes first.
     */
    public static class FontData {
        public List<Range> ranges = new ArrayList<>();
        public List<byte[]> lookupTables = new ArrayList<>();
        public int glyphCount;
        public int bpp;
        private byte[] glyphData;

        /**
         * Every glyph's bitmap in range order: the font's height in rows of its width, a byte a
         * pixel at 8 bpp, at 1 bpp a bit a pixel, most significant first, each row whole bytes.
         */
        public byte[] generateGlyphDataArray() {
            return glyphData;
        }
    }

    public String family;
    public int size;
    public boolean bold, italic, antialias;
    public int ascent, descent;
    // The characters that the font must hold.
    public String characters;

    public FontAsset(String name, String family, int size, boolean bold, boolean italic, boolean antialias, String characters) {
        super(Type.FONT, name);
        this.family = family;
        this.size = size;
        this.bold = bold;
        this.italic = italic;
        this.antialias = antialias;
        this.characters = characters;

        FontMetrics metrics = metrics();
        this.ascent = metrics.getAscent();
        this.descent = metrics.getDescent();
    }

    /**
     * The line height in pixels.
     */
    public int getHeight() {
        return metrics().getHeight();
    }

    /**
     * The ranges, lookup tables and glyphs of the characters, or null when the font cannot display
     * one of them.
     */
    public FontData generateFontData() {
        FontMetrics metrics = metrics();
        int[] codes = characters.codePoints().distinct().sorted().toArray();

        FontData data = new FontData();
        data.bpp = antialias ? 8 : 1;
        data.glyphCount = codes.length;
        for (int code : codes) {
            if (!metrics.getFont().canDisplay(code)) {
                return null;
            }
            Range last = data.ranges.isEmpty() ? null : data.ranges.get(data.ranges.size() - 1);
            if (last != null && last.end == code - 1) {
                last.end = code;
            } else {
                data.ranges.add(new Range(code, code));
            }
        }

        ByteArrayOutputStream glyphs = new ByteArrayOutputStream();
        for (Range range : data.ranges) {
            ByteArrayOutputStream lookup = new ByteArrayOutputStream();
            for (int code = range.start; code <= range.end; code++) {
                int width = metrics.charWidth(code);
                lookup.writeBytes(Utils.littleEndian(glyphs.size(), 4));
                lookup.writeBytes(Utils.littleEndian(width, 2));
                glyphs.writeBytes(drawGlyph(code, width, metrics.getHeight()));
            }
            data.lookupTables.add(lookup.toByteArray());
        }
        data.glyphData = glyphs.toByteArray();
        return data;
    }

    /**
     * The glyph data, which an external font's address points to; empty when the font cannot
     * display its characters.
     */
    @Override
    public byte[] toDataArray() {
        FontData data = generateFontData();
        return data == null ? new byte[0] : data.generateGlyphDataArray();
    }

    private FontMetrics metrics() {
        return graphics(new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY)).getFontMetrics();
    }

    private Graphics2D graphics(BufferedImage canvas) {
        Graphics2D g = canvas.createGraphics();
        g.setFont(new Font(family, (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0), size));
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                antialias ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        return g;
    }

    private byte[] drawGlyph(int code, int width, int height) {
        if (width == 0) {
            return new byte[0];
        }
        BufferedImage canvas = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = graphics(canvas);
        g.setColor(Color.WHITE);
        g.drawString(new String(Character.toChars(code)), 0, ascent);
        g.dispose();

        Raster raster = canvas.getRaster();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            int bits = 0;
            for (int x = 0; x < width; x++) {
                int grey = raster.getSample(x, y, 0);
                if (antialias) {
                    out.write(grey);
                    continue;
                }
                bits = (bits << 1) | (grey >= 128 ? 1 : 0);
                if (x % 8 == 7 || x == width - 1) {
                    out.write(bits << (7 - x % 8));
                    bits = 0;
                }
            }
        }
        return out.toByteArray();
    }
}
