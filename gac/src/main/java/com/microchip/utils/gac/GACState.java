package com.microchip.utils.gac;

import java.util.ArrayList;
import java.util.List;

/**
 * Every asset of a project, in order, with its global palette and log.
 */
public class GACState {
    public enum ColorMode {
        GS_8,
        RGB_332,
        RGB_565,
        RGBA_5551,
        RGB_888,
        RGBA_8888,
        ARGB_8888
    }

    /**
     * Prints each message as one line.
     */
    public static class Log {
        public void write(String message) {
            System.out.println(message);
        }
    }

    public List<Asset> assets = new ArrayList<>();
    public GlobalPaletteAsset globalPalette = new GlobalPaletteAsset("GlobalPalette");
    Log log = new Log();

    public boolean getGenerateGlobalPalette() {
        return globalPalette.getGenerate();
    }

    public Log getLog() {
        return log;
    }
}
