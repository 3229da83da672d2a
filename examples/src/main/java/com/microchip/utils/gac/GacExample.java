package com.microchip.utils.gac;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Arguments: an image file, a text and an output folder. Does the host's part: the image goes into
 * internal memory; a font for the text, a string table holding it and the image file's bytes go
 * into an external memory at 0x1000, written as a HEX file; then the header and source values are
 * generated and printed.
 */
public class GacExample {
    public static void main(String[] args) throws Exception {
        File imageFile = new File(args[0]);
        String text = args[1];
        String output = args[2];

        ImageAsset image = new ImageAsset("image", ImageIO.read(imageFile));
        image.outputFormat = ImageAsset.ImageFormat.Raw;
        image.colorMode = GACState.ColorMode.RGB_565;
        image.compressionType = ImageAsset.RawCompressionMethod.RLE;
        FontAsset font = new FontAsset("font", "DejaVu Sans", 16, false, false, true, text);
        StringTableAsset table = new StringTableAsset("strings");
        table.languages.add(new StringTableAsset.Language("default"));
        table.strings.add(new StringTableAsset.StringEntry("text", 0, List.of(text)));
        BinaryAsset binary = new BinaryAsset("file", Files.readAllBytes(imageFile.toPath()));

        GACState state = new GACState();
        state.assets.addAll(List.of(image, font, table, binary));
        Batch internal = new Batch(new MemoryLocation("Internal", "INTERNAL", MemoryLocation.Format.INTERNAL, 0, ""));
        internal.assets.add(image);
        Batch external = new Batch(new MemoryLocation("ExternalFlash", "EXTERNAL_FLASH", MemoryLocation.Format.HEX, 0x1000, ""));
        external.assets.addAll(List.of(font, table, binary));
        List<Batch> batches = List.of(internal, external);

        System.out.println("GeneratorHex: " + GeneratorHex.generate(output, external));
        Result result = new Result();
        boolean header = GeneratorHeader.generate("gac_assets", "/* header template */", state, batches, result);
        System.out.println("GeneratorHeader: " + header);
        if (!header) {
            System.out.println("The header could not be made: the font cannot display the text.");
            return;
        }
        System.out.println("GeneratorInternal: " + GeneratorInternal.generate(state, "gac_assets", "/* source template */", batches, result));

        for (Map.Entry<String, String> file : new TreeMap<>(result.files).entrySet()) {
            System.out.println("file " + file.getKey() + ": " + file.getValue());
        }
        for (Map.Entry<String, Object> value : new TreeMap<>(result.values).entrySet()) {
            System.out.println(value.getKey() + " = " + value.getValue());
        }
        System.out.println("HEX file: " + new File(output, external.location.getName() + ".hex").getPath());
    }
}
