package com.microchip.utils.mplx_xml;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Arguments: a project's configurations file and, optionally, a logical item path. Prints the
 * configurations, the logical folder tree, the source roots and the libraries; with an item path it
 * excludes that item from the first configuration and writes the file back.
 */
public class ProjectExample {
    public static void main(String[] args) {
        Map<String, String> configs = new HashMap<>();
        MPLABXProjectLoader loader = new MPLABXProjectLoader(new File(args[0]), configs);
        MPLABXProjectLoader.LoadResult result = loader.read();
        if (!result.success) {
            System.out.println("read failed: " + result.errorMsg);
            return;
        }

        for (String name : loader.getConfigurationNames()) {
            configs.put(name, name);
            System.out.println("configuration " + name + ": device " + loader.getTargetDevice(name)
                    + ", toolchain " + loader.getToolchain(name));
        }
        print(loader.getRootFolder(), "");
        System.out.println("source roots: " + loader.getSourceRootList());
        System.out.println("libraries: " + loader.getLibraries());

        if (args.length > 1) {
            String first = loader.getConfigurationNames().get(0);
            loader.setActiveConfiguration(first);
            loader.excludeItem(args[1]);
            System.out.println("excluded " + args[1] + " from " + first + ", written: " + loader.write());
        }
    }

    private static void print(Folder folder, String indent) {
        System.out.println(indent + folder.displayName + "/");
        for (Item item : folder.items) {
            System.out.println(indent + "  " + item.logicalPath + " -> " + item.physicalPath
                    + " excluded " + new TreeMap<>(item.exclusions));
        }
        for (Folder child : folder.children) {
            print(child, indent + "  ");
        }
    }
}
