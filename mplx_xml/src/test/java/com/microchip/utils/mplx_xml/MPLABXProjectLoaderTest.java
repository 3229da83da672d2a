/*
 * Tests MPLABXProjectLoader against a sample configurations.xml copied into a temp directory
 * before each test, so writes never touch the resource. Most tests change the loader, write it,
 * then load a new loader from the same file and check what persisted: the folder and item tree,
 * per-configuration exclusions and overrides, properties, source roots and libraries.
 */
package com.microchip.utils.mplx_xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MPLABXProjectLoaderTest {

    @TempDir
    Path dir;
    File file;
    MPLABXProjectLoader loader;

    @BeforeEach
    void copySample() throws Exception {
        file = dir.resolve("configurations.xml").toFile();
        Files.copy(Path.of("src/test/resources/configurations.xml"), file.toPath());
        loader = load();
    }

    private MPLABXProjectLoader load() {
        // The name map lists the two configurations in the sample; read must succeed.
        MPLABXProjectLoader l = new MPLABXProjectLoader(file, Map.of("default", "default", "release", "release"));
        assertTrue(l.read().success);
        return l;
    }

    /**
     * Reading a new loader makes each assertion check the written file, not in-memory state.
     */
    private MPLABXProjectLoader writeAndReload() {
        assertTrue(loader.write());
        return load();
    }

    /** Every item as "logical path=physical path", folders depth first. */
    private static List<String> tree(Folder folder, List<String> out) {
        for (Item item : folder.items) {
            out.add(item.logicalPath + "=" + item.physicalPath);
        }
        for (Folder child : folder.children) {
            out.add(child.displayName + "/");
            tree(child, out);
        }
        return out;
    }

    @Test
    void readBuildsFolderTreeWithExclusions() {
        Folder root = loader.getRootFolder();
        // The drivers item keeps its backslash physical path as written, and its logical path is
        // built from it.
        assertEquals(List.of("Header Files/", "Header Files/app.h=../src/app.h",
                "Source Files/", "Source Files/main.c=../src/main.c", "Source Files/app.c=../src/app.c",
                "drivers/", "Source Files/drivers/..\\src\\drivers\\uart.c=..\\src\\drivers\\uart.c"),
                tree(root, new ArrayList<>()));
        assertSame(root, root.findFolderByDisplayName("Source Files").getParent());

        Item app = loader.findItem("Source Files/app.c");
        // app.c is excluded only in default, and main.c has an override only in release.
        assertEquals(Map.of("default", true, "release", false), app.exclusions);
        assertEquals(Map.of("default", false, "release", true), loader.findItem("Source Files/main.c").overrides);
    }

    @Test
    void readFailsOnMissingMalformedOrForeignFile() throws Exception {
        assertFalse(new MPLABXProjectLoader(dir.resolve("none.xml").toFile(), Map.of()).read().success);

        Files.writeString(file.toPath(), "<configurationDescriptor><confs>");
        MPLABXProjectLoader.LoadResult malformed = new MPLABXProjectLoader(file, Map.of()).read();
        assertFalse(malformed.success);
        assertNotNull(malformed.errorMsg);

        // The file is well-formed XML, but its root is not configurationDescriptor.
        Files.writeString(file.toPath(), "<project/>");
        MPLABXProjectLoader.LoadResult foreign = new MPLABXProjectLoader(file, Map.of()).read();
        assertFalse(foreign.success);
        assertEquals("Incorrect root node name.", foreign.errorMsg);
    }

    @Test
    void configurations() {
        assertEquals(List.of("default", "release"), loader.getConfigurationNames());
        // No configuration is active yet, so the device is null until one is set.
        assertNull(loader.getTargetDevice());
        assertFalse(loader.setActiveConfiguration("debug"));
        assertTrue(loader.setActiveConfiguration("release"));
        assertEquals("PIC32MZ1024EFH100", loader.getTargetDevice());
        // The named overload ignores the active configuration.
        assertEquals("PIC32MZ2048EFH144", loader.getTargetDevice("default"));
        assertEquals("XC32", loader.getToolchain("release"));
        assertNull(loader.getToolchain("debug"));
    }

    @Test
    void configProperties() {
        // This is empty while no configuration is active, even though default holds -O1.
        assertEquals("", loader.getConfigProperty("C32", "optimization-level"));
        loader.setActiveConfiguration("release");
        assertEquals("-O2", loader.getConfigProperty("C32", "optimization-level"));
        loader.setConfigProperty("C32", "optimization-level", "-O3");
        loader.setConfigProperty("C32", "warnings", "all");
        // A property for a tool the configuration lacks is dropped and reads back as empty.
        loader.setConfigProperty("missing", "key", "value");

        MPLABXProjectLoader read = writeAndReload();
        read.setActiveConfiguration("release");
        assertEquals("-O3", read.getConfigProperty("C32", "optimization-level"));
        assertEquals("all", read.getConfigProperty("C32", "warnings"));
        assertEquals("", read.getConfigProperty("missing", "key"));
        read.setActiveConfiguration("default");
        assertEquals("-O1", read.getConfigProperty("C32", "optimization-level"));
    }

    @Test
    void sourceRoots() {
        assertEquals(List.of("../src"), loader.getSourceRootList());
        loader.setSourceRootList(List.of("../src", "../lib"));
        assertEquals(List.of("../src", "../lib"), writeAndReload().getSourceRootList());
    }

    @Test
    void createdFoldersAndItemsAreWrittenAndReadBack() {
        Folder root = loader.getRootFolder();
        Folder sources = root.findFolderByDisplayName("Source Files");
        // Empty segments and the trailing slash are ignored, and the existing Source Files folder
        // is reused.
        Folder net = loader.createFolderTree(root, "Source Files//net/");
        assertSame(sources, net.getParent());
        // Asking again for the same path returns the folder already created.
        assertSame(net, loader.createFolderTree(root, "Source Files/net"));

        Item item = loader.createItem("../src/net/tcp.c", "Source Files/net/tcp.c");
        net.addItem(item);
        // This item shares only its physical path with the first, and it is not added.
        net.addItem(loader.createItem("../src/net/tcp.c", "Source Files/net/other.c"));
        assertEquals(1, net.size());
        assertSame(item, loader.findItem("Source Files/net/tcp.c"));
        assertSame(item, net.findItemByName("tcp.c"));

        List<String> before = tree(root, new ArrayList<>());
        MPLABXProjectLoader read = writeAndReload();
        assertEquals(before, tree(read.getRootFolder(), new ArrayList<>()));
        assertEquals("../src/net/tcp.c", read.findItem("Source Files/net/tcp.c").physicalPath);
    }

    @Test
    void projectWithoutFolderTreeIsWritten() throws Exception {
        // A minimal project with one configuration and no logical folders.
        Files.writeString(file.toPath(), "<configurationDescriptor><confs><conf name=\"default\"/></confs></configurationDescriptor>");
        loader = load();
        // The tree is built from nothing; write must emit it for the reload to find main.c.
        loader.createFolderTree(loader.getRootFolder(), "Source Files").addItem(loader.createItem("main.c", "Source Files/main.c"));
        assertEquals("main.c", writeAndReload().findItem("Source Files/main.c").physicalPath);
    }

    @Test
    void excludedItemsAreWrittenPerConfiguration() {
        loader.setActiveConfiguration("release");
        // Uses the active configuration, release.
        loader.excludeItem("Source Files/main.c");
        loader.findItem("Source Files/app.c").setIncluded("default");
        // Excludes app.h from every configuration except release, so only default changes.
        loader.findItem("Header Files/app.h").setExcludedExceptFrom("release");
        Item created = loader.createItem("../src/extra.c", "Source Files/extra.c");
        // Excludes the new item in both configurations before it is added.
        created.setAllExcluded();
        loader.getRootFolder().findFolderByDisplayName("Source Files").addItem(created);

        MPLABXProjectLoader read = writeAndReload();
        assertEquals(Map.of("default", false, "release", true), read.findItem("Source Files/main.c").exclusions);
        assertEquals(Map.of("default", false, "release", false), read.findItem("Source Files/app.c").exclusions);
        assertEquals(Map.of("default", true, "release", false), read.findItem("Header Files/app.h").exclusions);
        assertEquals(Map.of("default", true, "release", true), read.findItem("Source Files/extra.c").exclusions);
    }

    @Test
    void libraries() {
        // The list spans configurations and keeps the same library twice when it is spelled with
        // different slashes.
        assertEquals(List.of("..\\lib\\gfx.a", "../lib/gfx.a", "../lib/net.a"), loader.getLibraries());
        loader.setActiveConfiguration("default");
        assertEquals(List.of("..\\lib\\gfx.a"), loader.getLibrariesForConfiguration());
        loader.addLibraryToConfiguration("../lib/net.a");
        // The second add is a duplicate, so net.a appears once in the result.
        loader.addLibraryToConfiguration("../lib/net.a");
        loader.addLibraryToConfiguration("../lib/usb.a");
        loader.excludeLibraryFromOthers("../lib/net.a");
        loader.removeLibraryFromConfiguration("..\\lib\\gfx.a");
        loader.removeLibraryFromConfiguration("release", "../lib/gfx.a");

        MPLABXProjectLoader read = writeAndReload();
        read.setActiveConfiguration("default");
        // The backslash gfx entry was removed from default, leaving net and usb in the order they
        // were added.
        assertEquals(List.of("../lib/net.a", "../lib/usb.a"), read.getLibrariesForConfiguration());
        assertEquals(List.of("../lib/net.a", "../lib/usb.a"), read.getLibraries());
        read.excludeLibrary("../lib/usb.a");
        assertFalse(read.libraryExists("../lib/usb.a"));
        read.removeLibrary("../lib/net.a");
        assertFalse(read.libraryExists("../lib/net.a"));
        read.setLibrariesForConfiguration(List.of("../lib/a.a", "../lib/b.a"));
        assertEquals(List.of("../lib/a.a", "../lib/b.a"), read.getLibraries());
    }

    @Test
    void sanitizeTurnsBackslashesIntoSlashes() {
        // Rewrites backslashes as forward slashes in item paths and library paths alike.
        loader.sanitizeFolderPaths();
        loader.sanitizeLibraryPaths();

        MPLABXProjectLoader read = writeAndReload();
        // Both gfx entries are now spelled alike but are still listed twice.
        assertEquals(List.of("../lib/gfx.a", "../lib/gfx.a", "../lib/net.a"), read.getLibraries());
        assertNotNull(read.getRootFolder().findFolderByDisplayName("Source Files")
                .findFolderByDisplayName("drivers").findItemByPath("../src/drivers/uart.c"));
    }
}
