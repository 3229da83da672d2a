package com.microchip.utils.gac;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Named strings with one value per language, each drawn in one font; the distinct values are
 * stored once.
 */
public class StringTableAsset extends Asset {
    public enum Encoding {
        ASCII(StandardCharsets.US_ASCII),
        UTF8(StandardCharsets.UTF_8),
        UTF16(StandardCharsets.UTF_16LE);

        final Charset charset;

        Encoding(Charset charset) {
            this.charset = charset;
        }
    }

    public static class Language {
        public String name;

        public Language(String name) {
            this.name = name;
        }
    }

    public static class StringEntry {
        public String name;
        // The index of the string's font among the fonts of GACState.assets.
        public int fontIndex;
        // One value per language, in language order.
        public List<String> values;

        public StringEntry(String name, int fontIndex, List<String> values) {
            this.name = name;
            this.fontIndex = fontIndex;
            this.values = values;
        }

        public String getName() {
            return name;
        }
    }

    public Encoding encoding = Encoding.UTF8;
    public List<Language> languages = new ArrayList<>();
    public List<StringEntry> strings = new ArrayList<>();

    public StringTableAsset(String name) {
        super(Type.STRINGTABLE, name);
    }

    /**
     * Each distinct value once, in the order first seen (strings in order, languages in order).
     */
    public List<String> generateUniqueStringList() {
        Set<String> unique = new LinkedHashSet<>();
        for (StringEntry entry : strings) {
            unique.addAll(entry.values);
        }
        return new ArrayList<>(unique);
    }

    /**
     * Each unique string as its byte length (2 bytes, low byte first), then its bytes.
     */
    @Override
    public byte[] toDataArray() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String value : generateUniqueStringList()) {
            byte[] bytes = value.getBytes(encoding.charset);
            out.writeBytes(Utils.littleEndian(bytes.length, 2));
            out.writeBytes(bytes);
        }
        return out.toByteArray();
    }

    /**
     * For each string and each language, the index of its value in unique (2 bytes, low byte
     * first).
     */
    public byte[] generateStringIndexData(List<String> unique) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (StringEntry entry : strings) {
            for (int i = 0; i < languages.size(); i++) {
                out.writeBytes(Utils.littleEndian(unique.indexOf(entry.values.get(i)), 2));
            }
        }
        return out.toByteArray();
    }

    /**
     * For each string and each language, the string's font index (1 byte).
     */
    public byte[] generateFontIndexData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (StringEntry entry : strings) {
            for (int i = 0; i < languages.size(); i++) {
                out.write(entry.fontIndex);
            }
        }
        return out.toByteArray();
    }
}
