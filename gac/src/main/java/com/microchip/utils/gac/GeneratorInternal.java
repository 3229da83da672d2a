/*
 * Turns batches of assets into configuration entries in result.values, with keys that start with
 * "CONFIG_GAC_". generate walks every asset of every batch, picks a helper by asset.type, and
 * keeps one counter per kind (image, palette, font, binary), so each kind's keys carry their own
 * index sequence starting at 0. String-table and global-palette keys carry no index, so a later
 * asset of that kind overwrites an earlier one's entries. In each helper an address of -1 means
 * the bytes are emitted inline, with address "<name>_data" and location "INTERNAL". Any other
 * address is written as a hex literal, paired with the batch's location id.
 */
package com.microchip.utils.gac;

import java.util.List;

class GeneratorInternal {
    /**
     * Returns false only when toDataArray yields null, and it does so before putting any key.
     * Otherwise it writes data (inline only), size, description, address and location, format,
     * compression type, bytes per pixel, palette name, mask colour and flags, all under the given
     * index.
     */
    private static boolean generateImage(Batch batch, Result result, ImageAsset imageAsset, int index, GACState state) {
        // Collects flag names joined by " | ". If nothing is added, it is replaced by "0" before
        // being stored.
        String flags = "";

        byte[] data = imageAsset.toDataArray();

        if (data == null) {
            return false;
        }

        // Only inline images carry their bytes. The size key below is written for both inline and
        // external images.
        if (imageAsset.address == -1) {
            result.values.put("CONFIG_GAC_IMAGE_DATA_" + index, Utils.byteArrayToString(data));
        }

        result.values.put("CONFIG_GAC_IMAGE_DATA_SIZE_" + index, data.length);
        result.values.put("CONFIG_GAC_IMAGE_DESC_" + index, imageAsset.getPixelMode().toString());

        if (imageAsset.address == -1) {
            result.values.put("CONFIG_GAC_IMAGE_ADDRESS_" + index, imageAsset.name + "_data");
            result.values.put("CONFIG_GAC_IMAGE_LOCATION_ID_" + index, "INTERNAL");
        } else {
            result.values.put("CONFIG_GAC_IMAGE_ADDRESS_" + index, "0x" + Long.toHexString(imageAsset.address));
            result.values.put("CONFIG_GAC_IMAGE_LOCATION_ID_" + index, batch.location.id);
        }

        // An output format other than Raw, JPEG or PNG writes no FORMAT key for this index.
        if (imageAsset.getOutputFormat() == ImageAsset.ImageFormat.Raw) {
            result.values.put("CONFIG_GAC_IMAGE_FORMAT_" + index, "RAW");
        } else if (imageAsset.getOutputFormat() == ImageAsset.ImageFormat.JPEG) {
            result.values.put("CONFIG_GAC_IMAGE_FORMAT_" + index, "JPEG");
        } else if (imageAsset.getOutputFormat() == ImageAsset.ImageFormat.PNG) {
            result.values.put("CONFIG_GAC_IMAGE_FORMAT_" + index, "PNG");
        }

        if (imageAsset.getCompressionType() == ImageAsset.RawCompressionMethod.RLE) {
            result.values.put("CONFIG_GAC_IMAGE_COMPTYPE_" + index, "RLE");
        } else {
            result.values.put("CONFIG_GAC_IMAGE_COMPTYPE_" + index, "NONE");
        }

        result.values.put("CONFIG_GAC_IMAGE_BPP_" + index, ImageAsset.formatToBytes(imageAsset.getOutputFormat(), imageAsset.getColorMode()));
        result.values.put("CONFIG_GAC_IMAGE_PALETTE_" + index, imageAsset.getPaletteName());

        // With the mask off, the colour is "0x0". With it on, the value comes from
        // getMaskPaletteColor when the global palette is generated, and otherwise from the mask
        // colour packed for the image's colour mode. For example, 63519 becomes "0xF81F".
        if (imageAsset.getMaskEnabled() == false) {
            result.values.put("CONFIG_GAC_IMAGE_MASK_COLOR_" + index, "0x0");
        } else {
            if (flags.isEmpty()) {
                flags += "GFXU_IMAGE_USE_MASK";
            } else {
                flags += " | GFXU_IMAGE_USE_MASK";
            }

            String maskValue;

            if (state.getGenerateGlobalPalette()) {
                maskValue = "0x" + Integer.toHexString(imageAsset.getMaskPaletteColor()).toUpperCase();
            } else {
                maskValue = "0x" + Integer.toHexString(imageAsset.getMaskColor().toInteger(imageAsset.getColorMode())).toUpperCase();
            }

            result.values.put("CONFIG_GAC_IMAGE_MASK_COLOR_" + index, maskValue);
        }

        // Only Raw output gets the clipping flag, and direct blit is considered only for Raw
        // output. A masked Raw image with direct blit gives "GFXU_IMAGE_USE_MASK |
        // GFXU_IMAGE_SUPPORTS_CLIPPING | GFXU_IMAGE_DIRECT_BLIT".
        if (imageAsset.getOutputFormat() == ImageAsset.ImageFormat.Raw) {
            if (flags.isEmpty()) {
                flags += "GFXU_IMAGE_SUPPORTS_CLIPPING";
            } else {
                flags += " | GFXU_IMAGE_SUPPORTS_CLIPPING";
            }

            if (imageAsset.getDirectBlit()) {
                if (flags.isEmpty()) {
                    flags += "GFXU_IMAGE_DIRECT_BLIT";
                } else {
                    flags += " | GFXU_IMAGE_DIRECT_BLIT";
                }
            }
        }

        if (flags.isEmpty()) {
            flags = "0";
        }

        result.values.put("CONFIG_GAC_IMAGE_FLAGS_" + index, flags);

        return true;
    }

    /**
     * Always returns true. The bytes-per-pixel value is computed as if the palette were a Raw
     * image in the palette's own format.
     */
    private static boolean generatePalette(Batch batch, Result result, PaletteAsset paletteAsset, int index) {
        byte[] data = paletteAsset.toDataArray();

        if (paletteAsset.address == -1) {
            result.values.put("CONFIG_GAC_PALETTE_DATA_" + index, Utils.byteArrayToString(data));
        }

        result.values.put("CONFIG_GAC_PALETTE_DATA_SIZE_" + index, data.length);
        result.values.put("CONFIG_GAC_PALETTE_DESC_" + index, paletteAsset.format.toString());
        result.values.put("CONFIG_GAC_PALETTE_SIZE_" + index, paletteAsset.getSize());
        result.values.put("CONFIG_GAC_PALETTE_BPP_" + index, ImageAsset.formatToBytes(ImageAsset.ImageFormat.Raw, paletteAsset.format));

        if (paletteAsset.address == -1) {
            result.values.put("CONFIG_GAC_PALETTE_ADDRESS_" + index, paletteAsset.name + "_data");
            result.values.put("CONFIG_GAC_PALETTE_LOCATION_ID_" + index, "INTERNAL");
        } else {
            result.values.put("CONFIG_GAC_PALETTE_ADDRESS_" + index, "0x" + Long.toHexString(paletteAsset.address));
            result.values.put("CONFIG_GAC_PALETTE_LOCATION_ID_" + index, batch.location.id);
        }

        return true;
    }

    /**
     * Writes one group of keys per glyph range, indexed as "<font>_<range>", then font-wide keys.
     * Always returns true.
     */
    private static boolean generateFont(Batch batch, Result result, FontAsset fontAsset, int index) {
        FontAsset.FontData fontData = fontAsset.generateFontData();

        // lookupTables is read by the same position i as ranges, so the two lists are expected to
        // line up one to one.
        for (int i = 0; i < fontData.ranges.size(); i++) {
            FontAsset.Range range = fontData.ranges.get(i);

            // The range is inclusive. For start 0x41 and end 0x5A this gives count "26", start
            // "0x41" and end "0x5A".
            result.values.put("CONFIG_GAC_FONT_RANGE_GLYPH_COUNT_" + index + "_" + i, String.valueOf(range.end - range.start + 1));
            result.values.put("CONFIG_GAC_FONT_RANGE_START_" + index + "_" + i, "0x" + Integer.toHexString(range.start).toUpperCase());
            result.values.put("CONFIG_GAC_FONT_RANGE_END_" + index + "_" + i, "0x" + Integer.toHexString(range.end).toUpperCase());

            // A single-code range is named "<name>_lookup_20", for example. A wider range adds its
            // end, as in "<name>_lookup_41_5A".
            if (range.start == range.end) {
                result.values.put("CONFIG_GAC_FONT_RANGE_LOOKUP_NAME_" + index + "_" + i, fontAsset.name + "_lookup_" + Integer.toHexString(range.start).toUpperCase());
            } else {
                result.values.put("CONFIG_GAC_FONT_RANGE_LOOKUP_NAME_" + index + "_" + i, fontAsset.name + "_lookup_" + Integer.toHexString(range.start).toUpperCase()
                        + "_" + Integer.toHexString(range.end).toUpperCase());
            }

            result.values.put("CONFIG_GAC_FONT_RANGE_LOOKUP_DATA_" + index + "_" + i, Utils.byteArrayToString(fontData.lookupTables.get(i)));
            result.values.put("CONFIG_GAC_FONT_RANGE_LOOKUP_DATA_SIZE_" + index + "_" + i, fontData.lookupTables.get(i).length);
        }

        // For example, 95 glyphs at 1 bpp gives "95 glyphs @ 1 bpp".
        result.values.put("CONFIG_GAC_FONT_DESC_" + index, String.valueOf(fontData.glyphCount) + " glyphs @ " + String.valueOf(fontData.bpp) + " bpp");

        byte[] fontDataArray = fontData.generateGlyphDataArray();

        // An inline font with no glyph bytes gets the string "0" for both data and size. An
        // external font records only the size.
        if (fontAsset.address == -1) {
            if ((fontDataArray != null) && (fontDataArray.length > 0)) {
                result.values.put("CONFIG_GAC_FONT_DATA_" + index, Utils.byteArrayToString(fontDataArray));
                result.values.put("CONFIG_GAC_FONT_DATA_SIZE_" + index, fontDataArray.length);
            } else {
                result.values.put("CONFIG_GAC_FONT_DATA_" + index, "0");
                result.values.put("CONFIG_GAC_FONT_DATA_SIZE_" + index, "0");
            }
        } else {
            result.values.put("CONFIG_GAC_FONT_DATA_SIZE_" + index, fontDataArray.length);
        }

        // The index table is named only when there is at least one range; otherwise the value is
        // the literal "NULL".
        if (fontData.ranges.size() > 0) {
            result.values.put("CONFIG_GAC_FONT_INDEX_TABLE_" + index, fontAsset.name + "_index_table");
        } else {
            result.values.put("CONFIG_GAC_FONT_INDEX_TABLE_" + index, "NULL");
        }

        // With no glyph bytes, the address becomes "NULL" for an inline font and "0x0" for an
        // external one.
        if (fontAsset.address == -1) {
            if ((fontDataArray != null) && (fontDataArray.length > 0)) {
                result.values.put("CONFIG_GAC_FONT_ADDRESS_" + index, fontAsset.name + "_data");
            } else {
                result.values.put("CONFIG_GAC_FONT_ADDRESS_" + index, "NULL");
            }

            result.values.put("CONFIG_GAC_FONT_LOCATION_ID_" + index, "INTERNAL");
        } else {
            if ((fontDataArray != null) && (fontDataArray.length > 0)) {
                result.values.put("CONFIG_GAC_FONT_ADDRESS_" + index, "0x" + Long.toHexString(fontAsset.address));
            } else {
                result.values.put("CONFIG_GAC_FONT_ADDRESS_" + index, "0x0");
            }

            result.values.put("CONFIG_GAC_FONT_LOCATION_ID_" + index, batch.location.id);
        }

        result.values.put("CONFIG_GAC_FONT_BPP_" + index, String.valueOf(fontData.bpp));

        result.values.put("CONFIG_GAC_FONT_ASCENT_" + index, String.valueOf(fontAsset.ascent));
        result.values.put("CONFIG_GAC_FONT_DESCENT_" + index, String.valueOf(fontAsset.descent));
        // The baseline is height minus ascent. A height of 20 and an ascent of 16 give "4".
        result.values.put("CONFIG_GAC_FONT_BASELINE_" + index, String.valueOf(fontAsset.getHeight() - fontAsset.ascent));

        return true;
    }

    /**
     * Writes no size key. The byte data is put only for inline binaries. Always returns true.
     */
    private static boolean generateBinary(Batch batch, Result result, BinaryAsset binaryAsset, int index) {
        if (binaryAsset.address == -1) {
            result.values.put("CONFIG_GAC_BINARY_DATA_" + index, Utils.byteArrayToString(binaryAsset.data));
            result.values.put("CONFIG_GAC_BINARY_ADDRESS_" + index, binaryAsset.name + "_data");
            result.values.put("CONFIG_GAC_BINARY_LOCATION_ID_" + index, "INTERNAL");
        } else {
            result.values.put("CONFIG_GAC_BINARY_ADDRESS_" + index, "0x" + Long.toHexString(binaryAsset.address));
            result.values.put("CONFIG_GAC_BINARY_LOCATION_ID_" + index, batch.location.id);
        }

        return true;
    }

    /**
     * Uses fixed, unindexed keys, so only one string table's values survive in result.values.
     * Always returns true.
     */
    private static boolean generateStringTable(Batch batch, Result result, StringTableAsset stringTableAsset) {
        byte[] data = stringTableAsset.toDataArray();

        // The table size is written whether the table is inline or external, but the table bytes
        // only when it is inline.
        result.values.put("CONFIG_GAC_STRINGTABLE_DATA_SIZE", String.valueOf(data.length));

        if (stringTableAsset.address == -1) {
            result.values.put("CONFIG_GAC_STRINGTABLE_DATA", Utils.byteArrayToString(data));
        }

        // The unique string list is built once and reused for the index data and for the count in
        // the description, so the two agree.
        List<String> uniqueStringList = stringTableAsset.generateUniqueStringList();

        byte[] stringIndexData = stringTableAsset.generateStringIndexData(uniqueStringList);
        result.values.put("CONFIG_GAC_STRINGINDEX_DATA_SIZE", String.valueOf(stringIndexData.length));
        result.values.put("CONFIG_GAC_STRINGINDEX_DATA", Utils.byteArrayToString(stringIndexData));

        // The variable is reused here for the font index bytes. The string index has already been
        // stored, so it is not lost.
        stringIndexData = stringTableAsset.generateFontIndexData();
        result.values.put("CONFIG_GAC_FONTINDEX_DATA_SIZE", String.valueOf(stringIndexData.length));
        result.values.put("CONFIG_GAC_FONTINDEX_DATA", Utils.byteArrayToString(stringIndexData));

        result.values.put("CONFIG_GAC_STRINGTABLE_FONT_LIST", stringTableAsset.encoding.toString());

        // With 2 languages and 1 unique string, the text is "2 languages, 1 unique string value, "
        // followed by the encoding name and " encoding".
        String description = String.valueOf(stringTableAsset.languages.size());

        if (stringTableAsset.languages.size() == 1) {
            description += " language, ";
        } else {
            description += " languages, ";
        }

        description += String.valueOf(uniqueStringList.size());

        if (uniqueStringList.size() == 1) {
            description += " unique string value, ";
        } else {
            description += " unique string values, ";
        }

        description += stringTableAsset.encoding.toString() + " encoding";

        result.values.put("CONFIG_GAC_STRINGTABLE_DESC", description);

        if (stringTableAsset.address == -1) {
            result.values.put("CONFIG_GAC_STRINGTABLE_ADDRESS", stringTableAsset.name + "_data");
            result.values.put("CONFIG_GAC_STRINGTABLE_LOCATION_ID", "INTERNAL");
        } else {
            result.values.put("CONFIG_GAC_STRINGTABLE_ADDRESS", "0x" + Long.toHexString(stringTableAsset.address));
            result.values.put("CONFIG_GAC_STRINGTABLE_LOCATION_ID", batch.location.id);
        }

        result.values.put("CONFIG_GAC_STRINGTABLE_ENCODING", stringTableAsset.encoding.toString());

        return true;
    }

    /**
     * Prepends '0' until the string reaches the given length. Longer strings are returned
     * unchanged, so "F" with length 2 becomes "0F".
     */
    private static String padLeft(String s, int length) {
        String result = s;

        while (result.length() < length) {
            result = '0' + result;
        }

        return result;
    }

    /**
     * Always writes 256 entries, "CONFIG_GAC_GLOBAL_PALETTE_VAL_0" to "_255", as unprefixed
     * uppercase hex. The layout comes from the static GlobalPaletteAsset.mode, not from the asset
     * instance. The data array must hold 256 entries of 1, 2, 3 or 4 bytes, depending on the mode.
     */
    private static boolean generateGlobalPalette(Batch batch, Result result, GlobalPaletteAsset globalPaletteAsset) {
        byte[] data = globalPaletteAsset.toDataArray();
        int rawValue;

        if ((GlobalPaletteAsset.mode == GACState.ColorMode.GS_8) ||
            (GlobalPaletteAsset.mode == GACState.ColorMode.RGB_332)) {

            // One byte per entry, padded to two digits. Byte 0x0A gives "0A".
            for (int i = 0; i < 256; i++) {
                rawValue = data[i] & 0xFF;

                String value = padLeft(Integer.toHexString(rawValue).toUpperCase(), 2);

                result.values.put("CONFIG_GAC_GLOBAL_PALETTE_VAL_" + i, value);
            }
        } else if ((GlobalPaletteAsset.mode == GACState.ColorMode.RGB_565) ||
                   (GlobalPaletteAsset.mode == GACState.ColorMode.RGBA_5551)) {

            // Two bytes per entry, low byte first. Bytes 0x1F and 0xF8 give 0xF81F, written
            // "F81F".
            for (int i = 0; i < 256; i++) {

                int v1 = data[(i * 2)] & 0xFF;
                int v2 = data[(i * 2) + 1] & 0xFF;

                v2 <<= 8;

                rawValue = v1 | v2;

                rawValue &= 0xFFFF;

                String value = padLeft(Integer.toHexString(rawValue).toUpperCase(), 4);

                result.values.put("CONFIG_GAC_GLOBAL_PALETTE_VAL_" + i, value);
            }
        } else if (GlobalPaletteAsset.mode == GACState.ColorMode.RGB_888) {
            // Three bytes per entry, low byte first. Bytes 0x11, 0x22 and 0x33 give "332211".
            for (int i = 0; i < 256; i++) {

                int v1 = data[(i * 3)] & 0xFF;
                int v2 = data[(i * 3) + 1] & 0xFF;
                int v3 = data[(i * 3) + 2] & 0xFF;

                v2 <<= 8;
                v3 <<= 16;

                rawValue = v1 | v2 | v3;

                String value = padLeft(Integer.toHexString(rawValue).toUpperCase(), 6);

                result.values.put("CONFIG_GAC_GLOBAL_PALETTE_VAL_" + i, value);
            }
        } else if (GlobalPaletteAsset.mode == GACState.ColorMode.ARGB_8888) {
            // Byte 3 goes to bits 24-31, byte 0 to 16-23, byte 1 to 8-15 and byte 2 to 0-7. Bytes
            // 0x11, 0x22, 0x33 and 0x44 give "44112233". When bit 31 is set, Integer.toHexString
            // still prints 8 digits, because it treats the int as unsigned.
            for (int i = 0; i < 256; i++) {

                int v1 = data[(i * 4)] & 0xFF;
                int v2 = data[(i * 4) + 1] & 0xFF;
                int v3 = data[(i * 4) + 2] & 0xFF;
                int v4 = data[(i * 4) + 3] & 0xFF;

                v1 <<= 16;
                v2 <<= 8;
                v3 <<= 0;
                v4 <<= 24;

                rawValue = v1 | v2 | v3 | v4;

                String value = padLeft(Integer.toHexString(rawValue).toUpperCase(), 8);

                result.values.put("CONFIG_GAC_GLOBAL_PALETTE_VAL_" + i, value);
            }
        } else {
            // Every other mode is read as four bytes, high byte first. Bytes 0x11, 0x22, 0x33 and
            // 0x44 give "11223344".
            for (int i = 0; i < 256; i++) {

                int v1 = data[(i * 4)] & 0xFF;
                int v2 = data[(i * 4) + 1] & 0xFF;
                int v3 = data[(i * 4) + 2] & 0xFF;
                int v4 = data[(i * 4) + 3] & 0xFF;

                v1 <<= 24;
                v2 <<= 16;
                v3 <<= 8;
                v4 <<= 0;

                rawValue = v1 | v2 | v3 | v4;

                String value = padLeft(Integer.toHexString(rawValue).toUpperCase(), 8);

                result.values.put("CONFIG_GAC_GLOBAL_PALETTE_VAL_" + i, value);
            }
        }

        return true;
    }

    /**
     * Always returns true. A helper that fails is logged by asset name and skipped, and the loop
     * goes on with the next asset.
     */
    static public boolean generate(GACState state, String headerFileName, String sourceTemplate, List<Batch> batchList, Result result) {
        int imageAssetCount = 0;
        int paletteAssetCount = 0;
        int fontAssetCount = 0;
        int binaryAssetCount = 0;

        // The source template is stored unchanged as the ".c" file named after headerFileName.
        result.files.put(headerFileName + ".c", sourceTemplate);

        for (Batch batch : batchList) {
            for (Asset asset : batch.assets) {
                if (asset.type == Asset.Type.IMAGE) {
                    // The counter advances only after a success, so an image that fails leaves no
                    // gap and its index goes to the next image.
                    if (generateImage(batch, result, (ImageAsset) asset, imageAssetCount, state) == false) {
                        state.getLog().write("Failed to generate asset: " + asset.name);
                        continue;
                    }

                    imageAssetCount++;

                } else if (asset.type == Asset.Type.PALETTE) {
                    if (generatePalette(batch, result, (PaletteAsset) asset, paletteAssetCount) == false) {
                        state.getLog().write("Failed to generate asset: " + asset.name);
                        continue;
                    }

                    paletteAssetCount++;

                } else if (asset.type == Asset.Type.FONT) {
                    if (generateFont(batch, result, (FontAsset) asset, fontAssetCount) == false) {
                        state.getLog().write("Failed to generate asset: " + asset.name);
                        continue;
                    }

                    fontAssetCount++;

                } else if (asset.type == Asset.Type.BINARY) {
                    if (generateBinary(batch, result, (BinaryAsset) asset, binaryAssetCount) == false) {
                        state.getLog().write("Failed to generate asset: " + asset.name);
                        continue;
                    }

                    binaryAssetCount++;

                } else if (asset.type == Asset.Type.STRINGTABLE) {

                    // String tables and global palettes have no counter, because their keys carry
                    // no index.
                    if (generateStringTable(batch, result, (StringTableAsset) asset) == false) {
                        state.getLog().write("Failed to generate asset: " + asset.name);
                        continue;
                    }

                } else if (asset.type == Asset.Type.GLOBAL_PALETTE) {

                    if (generateGlobalPalette(batch, result, (GlobalPaletteAsset) asset) == false) {
                        state.getLog().write("Failed to generate asset: " + asset.name);
                        continue;
                    }

                }
            }
        }

        return true;
    }
}
