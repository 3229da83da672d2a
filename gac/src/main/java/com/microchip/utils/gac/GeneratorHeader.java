package com.microchip.utils.gac;

import java.util.List;

// Class for the header generator
class GeneratorHeader {
	/**
	 * Fills result.files and result.values for the header, returning false if a font's data cannot
	 * be generated or no asset was counted; entries already added stay in result either way.
	 */
	public static boolean generate(String headerFileName, String headerTemplate, GACState state, List<Batch> batches, Result result) {
		//Add the header file with its template as content
		result.files.put(headerFileName + ".h", headerTemplate);

		//Add the header name and its uppercase form to the results
		result.values.put("CONFIG_GAC_INTERNAL_FILE_NAME", headerFileName);
		result.values.put("CONFIG_GAC_INTERNAL_FILE_NAME_UPPERCASE", headerFileName.toUpperCase());

		//The next index to be used for a given asset type (this number is appended to the value keys
		// to keep them unique)
		int index_location = 0;
		int index_image = 0;
		int index_palette = 0;
		int index_font = 0;
		int index_binary = 0;
		int index_stringtable = 0;
		int index_fontname = 0;
		int index_globalpalette = 0;

		//For each asset, add all of the substitution values to the result
		// Each key is prefixed with the string "CONFIG_GAC", and suffixed with the index to ensure uniqueness

		//The internal location always comes first
		result.values.put("CONFIG_GAC_LOCATION_ID_" + index_location++, "INTERNAL");

		//Add each font name from all assets
		for (Asset a : state.assets) {
			if (a.getType() == Asset.Type.FONT) {
				// Font IDs come from every font in state, not just those in batches, and do not
				// count towards the asset totals below.
				result.values.put("CONFIG_GAC_FONT_ID_" + index_fontname++, a.getName());
			}
		}

		//Add all batches
		for (Batch b : batches) {

			//Add the location id of each external location (the internal one is already added)
			if (b.location.format != MemoryLocation.Format.INTERNAL) {
				// Index 0 is always INTERNAL, so each batch with a non-internal location adds one
				// more ID after it.
				result.values.put("CONFIG_GAC_LOCATION_ID_" + index_location++, b.location.id);
			}

			//Add each asset
			for (Asset a : b.assets) {
				if (a.type == Asset.Type.IMAGE) {
					ImageAsset image = (ImageAsset) a;
					result.values.put("CONFIG_GAC_IMAGE_NAME_" + index_image, image.name);

					if (image.getPixelMode() == ImageAsset.RawPixelType.COLOR)
						result.values.put("CONFIG_GAC_IMAGE_MODE_" + index_image, image.getColorMode().toString());
					else
						result.values.put("CONFIG_GAC_IMAGE_MODE_" + index_image, image.getPixelMode().toString());

					// An output format other than Raw, JPEG or PNG leaves the FORMAT key unset for
					// this index.
					if (image.getPixelMode() == ImageAsset.RawPixelType.COLOR) {
						if (image.getOutputFormat() == ImageAsset.ImageFormat.Raw) {
							result.values.put("CONFIG_GAC_IMAGE_FORMAT_" + index_image, image.getColorMode().toString());
						} else if (image.getOutputFormat() == ImageAsset.ImageFormat.JPEG) {
							result.values.put("CONFIG_GAC_IMAGE_FORMAT_" + index_image, "JPEG");
						} else if (image.getOutputFormat() == ImageAsset.ImageFormat.PNG) {
							result.values.put("CONFIG_GAC_IMAGE_FORMAT_" + index_image, "PNG");
						}
					} else {
						result.values.put("CONFIG_GAC_IMAGE_FORMAT_" + index_image, "");    //Non-color modes have no format
					}

					result.values.put("CONFIG_GAC_IMAGE_WIDTH_" + index_image, image.getWidth());
					result.values.put("CONFIG_GAC_IMAGE_HEIGHT_" + index_image, image.getHeight());
					result.values.put("CONFIG_GAC_IMAGE_SIZE_" + index_image, image.getDataSize());

					// Incremented only after every key for this image is written, so all of its
					// keys share one index.
					index_image++;

				} else if (a.type == Asset.Type.PALETTE) {
					PaletteAsset pal = (PaletteAsset) a;

					result.values.put("CONFIG_GAC_PALETTE_NAME_" + index_palette, pal.name);
					result.values.put("CONFIG_GAC_PALETTE_SIZE_" + index_palette, pal.getSize());
					result.values.put("CONFIG_GAC_PALETTE_FORMAT_" + index_palette, pal.format.toString());
					result.values.put("CONFIG_GAC_PALETTE_COUNT_" + index_palette, pal.colors.length);

					index_palette++;

				} else if (a.type == Asset.Type.FONT) {
					FontAsset font = (FontAsset) a;

					result.values.put("CONFIG_GAC_FONT_NAME_" + index_font, font.name);
					result.values.put("CONFIG_GAC_FONT_HEIGHT_" + index_font, String.valueOf(font.getHeight()));
					result.values.put("CONFIG_GAC_FONT_SIZE_" + index_font, font.size);
					// Styles are joined in a fixed order, for example bold plus antialias gives
					// "Bold, Antialias", and no flags give "Plain".
					String style = "";
					if (font.bold)
						style = "Bold";
					if (font.italic) {
						if (style.isEmpty()) style = "Italic";
						else style += ", Italic";
					}
					if (font.antialias) {
						if (style.isEmpty()) style = "Antialias";
						else style += ", Antialias";
					}
					if (style.isEmpty())
						style = "Plain";
					result.values.put("CONFIG_GAC_FONT_STYLE_" + index_font, style);

					int num_glyphs = 0;
					FontAsset.FontData data = font.generateFontData();
					// Returning here leaves the keys already added for this font in result.
					if (data == null)
						return false;
					result.values.put("CONFIG_GAC_FONT_RANGE_COUNT_" + index_font, data.ranges.size());
					for (int i = 0; i < data.ranges.size(); i++) {
						FontAsset.Range range = data.ranges.get(i);

						String range_text = "0x" + Integer.toHexString(range.start).toUpperCase();
						// A range of 0x20 to 0x7E gives "0x20-0x7E" and 95 glyphs, while a single
						// code 0x41 gives "0x41" and 1 glyph.
						if (range.end != range.start) {
							range_text += "-" + "0x" + Integer.toHexString(range.end).toUpperCase();
							num_glyphs += (range.end - range.start + 1);
						} else {
							num_glyphs += 1;
						}

						// Keys carry the font index and then the range index, for example the
						// first range of font 2 uses suffix "_2_0".
						result.values.put("CONFIG_GAC_FONT_RANGE_STRING_" + index_font + "_" + i, range_text);
					}
					result.values.put("CONFIG_GAC_FONT_GLYPH_COUNT_" + index_font, num_glyphs);

					index_font++;

				} else if (a.type == Asset.Type.BINARY) {
					BinaryAsset bin = (BinaryAsset) a;

					result.values.put("CONFIG_GAC_BINARY_NAME_" + index_binary, bin.name);
					result.values.put("CONFIG_GAC_BINARY_SIZE_" + index_binary, String.valueOf(bin.data.length));
					result.values.put("CONFIG_GAC_BINARY_DESC_" + index_binary, String.valueOf(bin.data.length) + " bytes of raw data");

					index_binary++;

				} else if (a.type == Asset.Type.STRINGTABLE) {
					StringTableAsset tab = (StringTableAsset) a;
					// An empty table adds no keys and does not count towards the check for
					// included assets.
					if (tab.languages.isEmpty() || tab.strings.isEmpty()) {
						//No languages or strings, don't add a string table
					} else {
						// String table keys have no table index, so a later table overwrites the
						// keys of an earlier one.
						result.values.put("CONFIG_GAC_STRING_TABLE_EXISTS", "true");
						result.values.put("CONFIG_GAC_STRINGTABLE_NAME", tab.name);
						result.values.put("CONFIG_GAC_STRINGTABLE_ENCODING", tab.encoding.toString());

						String names = "";
						// The loop stops one short so the last name gets no trailing separator,
						// for example "en, de"; the earlier check keeps languages non-empty.
						for (int i = 0; i < tab.languages.size() - 1; i++) {
							names += tab.languages.get(i).name + ", ";
						}
						names += tab.languages.get(tab.languages.size() - 1).name;
						result.values.put("CONFIG_GAC_STRINGTABLE_LANGUAGES", names);
						result.values.put("CONFIG_GAC_STRINGTABLE_LANGUAGECOUNT", tab.languages.size());
						for (int i = 0; i < tab.languages.size(); i++) {
							result.values.put("CONFIG_GAC_STRINGTABLE_LANGUAGE_NAME_" + i, tab.languages.get(i).name);
						}
						for (int i = 0; i < tab.strings.size(); i++) {
							result.values.put("CONFIG_GAC_STRINGTABLE_STRING_NAME_" + i, tab.strings.get(i).getName());
						}
						result.values.put("CONFIG_GAC_STRINGTABLE_COUNT", tab.strings.size());
						index_stringtable++;
					}
				} else if (a.type == Asset.Type.GLOBAL_PALETTE) {
					//Only include if the global palette is to be generated
					if (state.globalPalette.getGenerate()) {
						result.values.put("CONFIG_GAC_GLOBAL_PALETTE_EXISTS", "true");

						//Bytes per palette entry for the color mode
						if (GlobalPaletteAsset.mode == GACState.ColorMode.GS_8)
							result.values.put("CONFIG_GAC_GLOBAL_PALETTE_SIZE", "1");
						else if (GlobalPaletteAsset.mode == GACState.ColorMode.RGB_332)
							result.values.put("CONFIG_GAC_GLOBAL_PALETTE_SIZE", "1");
						else if (GlobalPaletteAsset.mode == GACState.ColorMode.RGB_565)
							result.values.put("CONFIG_GAC_GLOBAL_PALETTE_SIZE", "2");
						else if (GlobalPaletteAsset.mode == GACState.ColorMode.RGBA_5551)
							result.values.put("CONFIG_GAC_GLOBAL_PALETTE_SIZE", "2");
						else
							result.values.put("CONFIG_GAC_GLOBAL_PALETTE_SIZE", "4");

						// Set rather than incremented, so any number of global palettes counts as
						// one.
						index_globalpalette = 1;
					}
				}
			}
		}

		//If there was nothing included, then fail
		if ((index_image == 0) && (index_palette == 0) && (index_font == 0) &&
				(index_binary == 0) && (index_stringtable == 0) && (index_globalpalette == 0)) {
			// Location and font ID entries alone do not count as included assets.
			return false;
		}

		//Add the counts for each asset type
		result.values.put("CONFIG_GAC_HAS_ASSETS", true);
		// This includes the internal location, so it is at least 1 here.
		result.values.put("CONFIG_GAC_NUM_LOCATIONS", index_location);
		result.values.put("CONFIG_GAC_NUM_IMAGES", index_image);
		result.values.put("CONFIG_GAC_NUM_PALETTES", index_palette);
		result.values.put("CONFIG_GAC_NUM_FONTS", index_font);
		result.values.put("CONFIG_GAC_NUM_BINARIES", index_binary);
		if (index_stringtable > 0) {
			result.values.put("CONFIG_GAC_STRING_TABLE_EXISTS", "true");
		}

		return true;
	}
}
