/*
 * Exercises the generators that turn a GACState's assets into the key/value map in Result.values
 * and into HEX files. Each test gets a new instance, so state, batches, log and result start
 * empty; an internal batch at offset 0 and an external flash batch at 0x1000 share the one state.
 * Helpers build images and string tables, add each asset to both its batch and state, and run the
 * header or internal generator. GlobalPaletteAsset.mode is static, so it keeps its value from one
 * test to the next, and the tests that check global palette values set it before generating.
 */
package com.microchip.utils.gac;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GeneratorTest {

    @TempDir
    Path dir;

    private final GACState state = new GACState();
    private final List<String> log = new ArrayList<>();
    /**
     * Internal storage at offset 0; its assets are emitted as C data arrays, as the masked image's
     * "masked_data" address shows.
     */
    private final Batch internal = new Batch(new MemoryLocation("Internal", "INTERNAL", MemoryLocation.Format.INTERNAL, 0, ""));
    /**
     * HEX storage starting at 0x1000; GeneratorHex places this batch's assets from that address
     * and names the file after the first argument, giving Flash.hex.
     */
    private final Batch external = new Batch(new MemoryLocation("Flash", "EXT_FLASH", MemoryLocation.Format.HEX, 0x1000, ""));
    /**
     * One Result is reused by every generator call in a test, so later calls see values left by
     * earlier ones.
     */
    private final Result result = new Result();

    private final GACColor red = new GACColor(255, 0, 0, 255);
    private final GACColor blue = new GACColor(0, 0, 255, 255);
    /**
     * Two RGB_888 colours, black then red; the tests expect 6 bytes of palette data, three per
     * colour.
     */
    private final PaletteAsset palette = new PaletteAsset("pal", GACState.ColorMode.RGB_888,
            new GACColor[] { new GACColor(0, 0, 0, 255), red });
    /**
     * The characters space, A, B and D give the ranges 0x20, 0x41-0x42 and 0x44, because C is
     * missing; the three flags come out as "Bold, Italic".
     */
    private final FontAsset font = new FontAsset("font", "DejaVu Sans", 12, true, true, false, "AB D");

    /**
     * Routes the generators' log messages into the list so the skipped-asset message can be
     * asserted.
     */
    GeneratorTest() {
        state.log = new GACState.Log() {
            @Override
            public void write(String message) {
                log.add(message);
            }
        };
    }

    /**
     * Fills pixels row by row and repeats the given colours cyclically; for example, 2x2 with one
     * colour paints all four pixels red. The alpha byte is dropped by TYPE_INT_RGB images.
     */
    private static BufferedImage image(int width, int height, int type, GACColor... pixels) {
        BufferedImage image = new BufferedImage(width, height, type);
        for (int i = 0; i < width * height; i++) {
            GACColor c = pixels[i % pixels.length];
            image.setRGB(i % width, i / width, (c.alpha << 24) | (c.red << 16) | (c.green << 8) | c.blue);
        }
        return image;
    }

    /**
     * The varargs come in groups of 2 + languages: a name, the font index as text, then one value
     * per language. A partial last group makes subList throw.
     */
    private static StringTableAsset table(List<String> languages, String... nameFontValues) {
        StringTableAsset table = new StringTableAsset("strings");
        table.encoding = StringTableAsset.Encoding.UTF16;
        languages.forEach(name -> table.languages.add(new StringTableAsset.Language(name)));
        // With two languages, "yes", "0", "Yes", "Ja" is one entry and the next group starts four
        // values later.
        for (int i = 0; i < nameFontValues.length; i += 2 + languages.size()) {
            table.strings.add(new StringTableAsset.StringEntry(nameFontValues[i], Integer.parseInt(nameFontValues[i + 1]),
                    List.of(nameFontValues).subList(i + 2, i + 2 + languages.size())));
        }
        return table;
    }

    /**
     * Each asset must be in state.assets as well as in a batch, because the generators read both.
     */
    private void add(Batch batch, Asset... assets) {
        for (Asset asset : assets) {
            batch.assets.add(asset);
            state.assets.add(asset);
        }
    }

    private boolean header() {
        return GeneratorHeader.generate("assets", "header", state, List.of(internal, external), result);
    }

    /**
     * Asserts success and returns the shared result map; repeated calls overwrite keys in that
     * same map.
     */
    private Map<String, Object> internal() {
        assertTrue(GeneratorInternal.generate(state, "assets", "source", List.of(internal, external), result));
        return result.values;
    }

    @Test
    void headerCountsAndDescribesEachAssetType() throws Exception {
        ImageAsset image = new ImageAsset("logo", ImageIO.read(new File("src/test/resources/sample.png")));
        state.globalPalette.generate = true;
        GlobalPaletteAsset.mode = GACState.ColorMode.RGB_565;
        add(internal, image, palette, state.globalPalette);
        add(external, font, new BinaryAsset("blob", new byte[4]), table(List.of("en", "de"), "yes", "0", "Yes", "Ja"));
        // This font is in state only, not in a batch. It still gets FONT_ID_1, yet the counts
        // below stay at 1 per type.
        state.assets.add(new FontAsset("unused", "DejaVu Sans", 10, false, false, true, "x"));

        assertTrue(header());
        Map<String, Object> v = result.values;
        assertEquals("header", result.files.get("assets.h"));
        assertEquals(2, v.get("CONFIG_GAC_NUM_LOCATIONS"));
        assertEquals("EXT_FLASH", v.get("CONFIG_GAC_LOCATION_ID_1"));
        assertEquals("unused", v.get("CONFIG_GAC_FONT_ID_1"));
        assertEquals(List.of(1, 1, 1, 1), List.of(v.get("CONFIG_GAC_NUM_IMAGES"), v.get("CONFIG_GAC_NUM_PALETTES"),
                v.get("CONFIG_GAC_NUM_FONTS"), v.get("CONFIG_GAC_NUM_BINARIES")));
        assertEquals("RGB_565", v.get("CONFIG_GAC_IMAGE_FORMAT_0"));
        assertEquals(16, v.get("CONFIG_GAC_IMAGE_WIDTH_0"));
        // 2 colours times 3 bytes for RGB_888 equals 6.
        assertEquals(6, v.get("CONFIG_GAC_PALETTE_SIZE_0"));
        assertEquals("Bold, Italic", v.get("CONFIG_GAC_FONT_STYLE_0"));
        assertEquals(List.of("0x20", "0x41-0x42", "0x44"), List.of(v.get("CONFIG_GAC_FONT_RANGE_STRING_0_0"),
                v.get("CONFIG_GAC_FONT_RANGE_STRING_0_1"), v.get("CONFIG_GAC_FONT_RANGE_STRING_0_2")));
        assertEquals(4, v.get("CONFIG_GAC_FONT_GLYPH_COUNT_0"));
        assertEquals("en, de", v.get("CONFIG_GAC_STRINGTABLE_LANGUAGES"));
        assertEquals("yes", v.get("CONFIG_GAC_STRINGTABLE_STRING_NAME_0"));
        assertEquals("2", v.get("CONFIG_GAC_GLOBAL_PALETTE_SIZE"));
    }

    /**
     * With no assets the header fails. U+0378 is unassigned in Unicode, so the font cannot display
     * it and the header fails even with a valid binary beside it.
     */
    @Test
    void headerFailsWithoutAssetsOrWithAnUndisplayableFont() {
        assertFalse(header());
        // The binary asset is valid, so this second failure comes from the font.
        add(internal, new BinaryAsset("blob", new byte[1]), new FontAsset("bad", "DejaVu Sans", 12, false, false, false, "A\u0378"));
        assertFalse(header());
    }

    @Test
    void sourceValuesForImagesAndPalettes() {
        ImageAsset masked = new ImageAsset("masked", image(2, 1, BufferedImage.TYPE_INT_RGB, red, blue));
        masked.maskEnabled = true;
        masked.maskColor = new GACColor(255, 0, 255, 255);
        masked.directBlit = true;
        ImageAsset jpeg = new ImageAsset("jpeg", image(2, 2, BufferedImage.TYPE_INT_ARGB, red));
        jpeg.outputFormat = ImageAsset.ImageFormat.JPEG;
        ImageAsset flat = new ImageAsset("flat", image(16, 16, BufferedImage.TYPE_INT_RGB, blue));
        flat.compressionType = ImageAsset.RawCompressionMethod.RLE;
        ImageAsset indexed = new ImageAsset("indexed", image(3, 1, BufferedImage.TYPE_INT_ARGB,
                new GACColor(250, 10, 0, 255), new GACColor(0, 0, 20, 255), new GACColor(200, 0, 0, 100)));
        indexed.pixelMode = ImageAsset.RawPixelType.INDEX;
        indexed.palette = palette;
        add(internal, masked, jpeg, flat, indexed, palette);

        Map<String, Object> v = internal();
        // The default output is RGB_565 little-endian: red 0xF800 becomes 0x00, 0xF8 and blue
        // 0x001F becomes 0x1F, 0x00. Magenta gives the mask 0xF81F.
        assertEquals("0x00, 0xF8, 0x1F, 0x00", v.get("CONFIG_GAC_IMAGE_DATA_0"));
        assertEquals("masked_data", v.get("CONFIG_GAC_IMAGE_ADDRESS_0"));
        assertEquals("0xF81F", v.get("CONFIG_GAC_IMAGE_MASK_COLOR_0"));
        assertEquals("GFXU_IMAGE_USE_MASK | GFXU_IMAGE_SUPPORTS_CLIPPING | GFXU_IMAGE_DIRECT_BLIT", v.get("CONFIG_GAC_IMAGE_FLAGS_0"));
        // The JPEG asset fails and is logged, and it takes no index: the next image, flat, is
        // index 1 and only three image entries exist, so DATA_3 is null.
        assertEquals(List.of("Failed to generate asset: jpeg"), log);
        // RLE runs are a count byte and then the 16-bit colour: 256 blue pixels become a run of
        // 255 and a run of 1.
        assertEquals("0xFF, 0x1F, 0x00, 0x01, 0x1F, 0x00", v.get("CONFIG_GAC_IMAGE_DATA_1"));
        assertEquals("RLE", v.get("CONFIG_GAC_IMAGE_COMPTYPE_1"));
        // The expected indices are 1, 0, 1. The two reddish pixels, one of them half transparent,
        // map to red at index 1, and the dark blue pixel maps to black at index 0.
        assertEquals("0x01, 0x00, 0x01", v.get("CONFIG_GAC_IMAGE_DATA_2"));
        assertEquals("pal", v.get("CONFIG_GAC_IMAGE_PALETTE_2"));
        assertNull(v.get("CONFIG_GAC_IMAGE_DATA_3"));
        // Black is three zero bytes, and red's bytes appear as 0x00, 0x00, 0xFF.
        assertEquals("0x00, 0x00, 0x00, 0x00, 0x00, 0xFF", v.get("CONFIG_GAC_PALETTE_DATA_0"));
        assertEquals(3, v.get("CONFIG_GAC_PALETTE_BPP_0"));
    }

    @Test
    void sourceValuesForFontsAndStringTables() {
        add(external, font, table(List.of("en", "de"), "yes", "0", "Yes", "Ja", "ok", "1", "OK", "OK"));
        // Runs first so that the external assets have addresses, such as the font's 0x1000, when
        // the source values are built.
        assertTrue(GeneratorHex.generate(dir.toString(), external));

        Map<String, Object> v = internal();
        assertEquals("font_lookup_41_42", v.get("CONFIG_GAC_FONT_RANGE_LOOKUP_NAME_0_1"));
        // Lookup entries are 6 bytes each, as the loop below steps, so 2 glyphs (A and B) take 12
        // bytes.
        assertEquals(12, v.get("CONFIG_GAC_FONT_RANGE_LOOKUP_DATA_SIZE_0_1"));
        assertEquals("4 glyphs @ 1 bpp", v.get("CONFIG_GAC_FONT_DESC_0"));
        assertEquals("0x1000", v.get("CONFIG_GAC_FONT_ADDRESS_0"));
        // Each glyph takes the font's height in rows of whole bytes; the lookup offsets follow them.
        FontAsset.FontData data = font.generateFontData();
        int offset = 0;
        // Offsets run on across every range table in order, so the final offset is the size of all
        // glyph data.
        for (byte[] lookup : data.lookupTables) {
            for (int i = 0; i < lookup.length; i += 6) {
                assertEquals(offset, (lookup[i] & 0xFF) | (lookup[i + 1] & 0xFF) << 8);
                offset += font.getHeight() * (((lookup[i + 4] & 0xFF) + 7) / 8);
            }
        }
        assertEquals(offset, v.get("CONFIG_GAC_FONT_DATA_SIZE_0"));
        byte[] glyphs = data.generateGlyphDataArray();
        // At least one non-zero byte shows that glyphs were actually rendered and not left blank.
        assertTrue(IntStream.range(0, glyphs.length).anyMatch(i -> glyphs[i] != 0));

        // The values Yes, Ja, OK, OK hold 3 unique strings.
        assertEquals("2 languages, 3 unique string values, UTF16 encoding", v.get("CONFIG_GAC_STRINGTABLE_DESC"));
        assertEquals("20", v.get("CONFIG_GAC_STRINGTABLE_DATA_SIZE"));
        // One 16-bit little-endian index per entry and language: Yes=0, Ja=1, OK=2, OK=2.
        assertEquals("0x00, 0x00, 0x01, 0x00, 0x02, 0x00, 0x02, 0x00", v.get("CONFIG_GAC_STRINGINDEX_DATA"));
        // One font index per entry and language: "yes" uses font 0 in both languages and "ok" uses
        // font 1 in both.
        assertEquals("0x00, 0x00, 0x01, 0x01", v.get("CONFIG_GAC_FONTINDEX_DATA"));

        external.assets.set(1, table(List.of("en"), "a", "0", "OK", "b", "0", "OK"));
        // Two entries with the same value count once, and the wording turns singular.
        assertEquals("1 language, 1 unique string value, UTF16 encoding", internal().get("CONFIG_GAC_STRINGTABLE_DESC"));
    }

    @Test
    void globalPaletteValuesEqualTheColoursInItsMode() {
        // The colour has red 0x12, green 0x34, blue 0x56 and alpha 0x78.
        state.globalPalette.colors.add(new GACColor(0x12, 0x34, 0x56, 0x78));
        add(internal, state.globalPalette);
        // In RGB_565, 0x12>>3=2, 0x34>>2=13 and 0x56>>3=10, so (2<<11)|(13<<5)|10 = 0x11AA.
        Map<GACState.ColorMode, String> expected = Map.of(GACState.ColorMode.RGB_565, "11AA",
                GACState.ColorMode.RGBA_8888, "12345678", GACState.ColorMode.ARGB_8888, "78123456");
        expected.forEach((mode, value) -> {
            GlobalPaletteAsset.mode = mode;
            Map<String, Object> v = internal();
            assertEquals(value, v.get("CONFIG_GAC_GLOBAL_PALETTE_VAL_0"));
            // Entries up to index 255 exist past the one added colour and are zero-filled at the
            // same hex width.
            assertEquals("0".repeat(value.length()), v.get("CONFIG_GAC_GLOBAL_PALETTE_VAL_255"));
        });
    }

    @Test
    void hexPacksBatchFromItsOffset() throws Exception {
        BinaryAsset first = new BinaryAsset("first", new byte[] { 1, 2, 3 });
        BinaryAsset second = new BinaryAsset("second", new byte[] { 4, 5 });
        add(external, first, second);

        assertTrue(GeneratorHex.generate(dir.toString(), external));
        assertEquals(0x1000, first.address);
        // The second asset follows the first's 3 bytes directly: 0x1000 + 3.
        assertEquals(0x1003, second.address);
        assertEquals(Map.of(0x1000L, (byte) 1, 0x1001L, (byte) 2, 0x1002L, (byte) 3, 0x1003L, (byte) 4, 0x1004L, (byte) 5),
                HEXWriterTest.decode(dir.resolve("Flash.hex").toFile()));
        assertEquals("0x1003", internal().get("CONFIG_GAC_BINARY_ADDRESS_1"));
    }
}
