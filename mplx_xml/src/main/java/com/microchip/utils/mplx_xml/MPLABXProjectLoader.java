/*
 * Loads a project descriptor XML file into a DOM and checks its root element name. It then builds
 * an in-memory tree of Folder and Item objects from the logicalFolder and itemPath elements,
 * giving each item per-configuration exclusion and override flags read from every conf's item
 * elements. read() must succeed first, because nearly every other method reads _doc or
 * _folderTree. setActiveConfiguration chooses the conf that property, target-device, library and
 * exclusion calls act on when they take no configuration name. Property, source-root and library
 * setters edit the DOM at once. Folder and item changes live only in the tree until write()
 * rebuilds the XML from it and saves the file.
 */
package com.microchip.utils.mplx_xml;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class MPLABXProjectLoader {

    /**
     * Outcome of read(). A missing file gives success false with errorMsg left null; a parse
     * failure carries the exception message.
     */
    public static class LoadResult {
        public boolean success;
        public String errorMsg;
    };

    /**
     * Parsed document, null until read() parses the file; most public methods dereference it
     * without a check.
     */
    private Document _doc;
    private final File _file;
    /**
     * Active configuration name, null until setActiveConfiguration accepts a name. Calls that take
     * no configuration argument compare conf names against it, so while it is null they find no
     * conf.
     */
    private String _config;

    /**
     * Element and attribute names matched in the descriptor XML; the same strings are used for
     * reading and for writing back.
     */
    private static final String _root = "configurationDescriptor";
    private static final String _confs = "confs";
    private static final String _conf = "conf";
    private static final String _conf_name = "name";
    private static final String _sourceRootList = "sourceRootList";
    private static final String _sourceRootElement = "Elem";
    private static final String _key = "key";
    private static final String _value = "value";
    private static final String _property = "property";
    private static final String _logicalFolder = "logicalFolder";
    private static final String _item = "item";
    private static final String _itemPath = "itemPath";
    private static final String _name = "name";
    private static final String _path = "path";
    private static final String _ex = "ex";
    private static final String _ovr = "overriding";
    private static final String _displayName = "displayName";
    private static final String _projectFiles = "projectFiles";

    private static final String _compileType = "compileType";
    private static final String _linkerTool = "linkerTool";
    private static final String _linkerLibItems = "linkerLibItems";
    private static final String _linkerLibFileItem = "linkerLibFileItem";
    private static final String _toolSet = "toolsSet";
    private static final String _targetDevice = "targetDevice";
    private static final String _languageToolchain = "languageToolchain";

    /**
     * In-memory folder tree, set by _generateFolderTree during a successful read() and turned back
     * into XML by _writeFolderTree.
     */
    private Folder _folderTree;

    /**
     * Map handed, as given, to the constructor of every Item this class creates.
     */
    private final Map<String, String> configList;

    public MPLABXProjectLoader( File f, Map<String, String> list ) {
        this._file = f;
        this.configList = list;
    }

    /**
     * Only the document's first child node is compared with the expected root name, so a leading
     * comment or processing instruction before the root element makes this report failure.
     */
    public LoadResult read() {
        LoadResult res = new LoadResult();
        res.success = false;

        if ( !_file.exists() ) {
            return res;
        }

        try {
            _doc = XMLUtils.readXMLDocument( _file );
        } catch ( ParserConfigurationException | SAXException | IOException ex ) {
            res.errorMsg = ex.getMessage();
            return res;
        }

        if (_doc != null && _doc.getFirstChild().getNodeName().equals(MPLABXProjectLoader._root)) {
            res.success = true;
            // The folder tree is built only on success, so _folderTree stays null after a failed
            // read.
            _generateFolderTree();
            return res;
        }

        res.errorMsg = "Incorrect root node name.";
        return res;
    }

    /**
     * The folder tree is written before the conf item lists. Both are rebuilt from _folderTree,
     * and only the two caught exceptions from saving turn into a false result.
     */
    public boolean write() {
        _writeFolderTree();
        _writeConfItemLists();

        try {
            XMLUtils.writeXMLDocument( _doc, _file );
        } catch ( IllegalArgumentException | TransformerException ex ) {
            return false;
        }
        return true;
    }

    /**
     * Accepts only a name equal to some conf's name attribute. Otherwise _config keeps its
     * previous value and false is returned.
     */
    public boolean setActiveConfiguration( String name ) {
        if ( !getConfigurationNames().contains( name ) ) {
            return false;
        }

        _config = name;

        return true;
    }

    /**
     * Returns null, not an empty list, when there is no confs node. A confs node without conf
     * elements gives an empty list, and duplicate names are listed once per conf.
     */
    public List<String> getConfigurationNames() {
        List<String> names = new ArrayList<>();
        Node root = _doc.getFirstChild();
        Node confs = XMLUtils.findNode( root, _confs );
        if (confs == null) {
            return null;
        }

        List<Element> confEls = XMLUtils.findElementsByName( confs, _conf );
        for ( Element confEl : confEls ) {
            names.add( confEl.getAttribute( _conf_name ) );
        }

        return names;
    }

    /**
     * Looks up the conf named by _config and walks conf → toolsSet → targetDevice, returning that
     * element's text. It returns null if any step is missing, including when no configuration is
     * active.
     */
    public String getTargetDevice() {
        Node root = _doc.getFirstChild();
        Node confs = XMLUtils.findNode( root, _confs );
        if (confs == null) {
            return null;
        }

        List<Element> confEls = XMLUtils.findElementsByName( confs, _conf );
        Node conf = null;
        for ( Element confEl : confEls ) {
            if ( confEl.getAttribute( _conf_name ).equals( _config ) ) {
                conf = confEl;
                break;
            }
        }

        if (conf == null) {
            return null;
        }

        Node toolsSet = XMLUtils.findElement( conf, _toolSet );
        if (toolsSet == null) {
            return null;
        }

        Node targetDevice = XMLUtils.findElement( toolsSet, _targetDevice );
        if (targetDevice == null) {
            return null;
        }

        return targetDevice.getTextContent();
    }

    /**
     * Same walk as the no-argument version, but for the named configuration instead of the active
     * one.
     */
    public String getTargetDevice( String config ) {
        Node root = _doc.getFirstChild();
        Node confs = XMLUtils.findNode( root, _confs );
        if (confs == null) {
            return null;
        }

        List<Element> confEls = XMLUtils.findElementsByName( confs, _conf );
        Node conf = null;
        for ( Element confEl : confEls ) {
            if ( confEl.getAttribute( _conf_name ).equals( config ) ) {
                conf = confEl;
                break;
            }
        }

        if (conf == null) {
            return null;
        }

        Node toolsSet = XMLUtils.findElement( conf, _toolSet );
        if (toolsSet == null) {
            return null;
        }

        Node targetDevice = XMLUtils.findElement( toolsSet, _targetDevice );
        if (targetDevice == null) {
            return null;
        }

        return targetDevice.getTextContent();
    }

    /**
     * Walks conf → toolsSet → languageToolchain for the named configuration and returns the text,
     * or null as soon as a step is missing.
     */
    public String getToolchain( String config ) {
        Node root = _doc.getFirstChild();
        Node confs = XMLUtils.findNode( root, _confs );
        if (confs == null) {
            return null;
        }

        List<Element> confEls = XMLUtils.findElementsByName( confs, _conf );
        Node conf = null;
        for ( Element confEl : confEls ) {
            if ( confEl.getAttribute( _conf_name ).equals( config ) ) {
                conf = confEl;
                break;
            }
        }

        if (conf == null) {
            return null;
        }

        Node toolsSet = XMLUtils.findElement( conf, _toolSet );
        if (toolsSet == null) {
            return null;
        }

        Node toolchain = XMLUtils.findElement( toolsSet, _languageToolchain );
        if (toolchain == null) {
            return null;
        }

        return toolchain.getTextContent();
    }

    /**
     * Null when no configuration is active; otherwise the same lookup as _findConfigElement.
     */
    private Element _findActiveConfigElement() {
        if ( _config == null ) {
            return null;
        }

        return _findConfigElement( _config );
    }

    /**
     * Returns the first conf whose name attribute matches, so with duplicate names the earlier
     * conf wins. Returns null when there is no confs node or no match.
     */
    private Element _findConfigElement( String name ) {
        Node root = _doc.getFirstChild();
        Node confs = XMLUtils.findNode( root, _confs );
        if (confs == null) {
            return null;
        }

        List<Element> confEls = XMLUtils.findElementsByName( confs, _conf );
        for ( Element confEl : confEls ) {
            if ( confEl.getAttribute( _conf_name ).equals( name ) ) {
                return confEl;
            }
        }

        return null;
    }

    /**
     * Finds the element named by category under the active conf, then the first property element
     * whose key equals name. For example, a conf holding <C><property key="k" value="v"/></C>
     * gives "v" for ("C", "k"). An empty string, never null, stands for no active configuration, a
     * missing category or a missing key.
     */
    public String getConfigProperty( String category, String name ) {
        if ( _config == null ) {
            return "";
        }

        Element conf = _findActiveConfigElement();
        Element cat = XMLUtils.findElement( conf, category );
        if ( cat == null ) {
            return "";
        }

        List<Element> props = XMLUtils.findElementsByName( cat, _property );
        for ( Element prop : props ) {
            if ( prop.getAttribute( _key ).equals( name ) ) {
                return prop.getAttribute( _value );
            }
        }

        return "";
    }

    /**
     * Updates the value of the first property with a matching key. If none matches, it appends a
     * new property at the end of the category. It does nothing without an active configuration or
     * when the category element is absent, because categories are never created.
     */
    public void setConfigProperty( String category, String name, String value ) {
        if ( _config == null ) {
            return;
        }

        Element conf = _findActiveConfigElement();
        Element cat = XMLUtils.findElement( conf, category );
        if ( cat == null ) {
            return;
        }

        List<Element> props = XMLUtils.findElementsByName( cat, _property );
        for ( Element prop : props ) {
            if ( prop.getAttribute( _key ).equals( name ) ) {
                prop.setAttribute( _value, value );
                return;
            }
        }

        //not found, so let's create it
        Element prop = conf.getOwnerDocument().createElement( _property );
        prop.setAttribute( _key, name );
        prop.setAttribute( _value, value );
        cat.appendChild( prop );
    }

    /**
     * Returns the text of each Elem under sourceRootList in document order, or an empty list when
     * sourceRootList is absent.
     */
    public List<String> getSourceRootList() {
        List<String> sources = new ArrayList<>();

        Node root = _doc.getFirstChild();
        Element sourceRootList = XMLUtils.findElement( root, _sourceRootList );
        if (sourceRootList == null) {
            return sources;
        }

        List<Element> elems = XMLUtils.findElementsByName( sourceRootList, _sourceRootElement );
        for ( Element elem : elems ) {
            sources.add( elem.getTextContent() );
        }

        return sources;
    }

    /**
     * Every child node is removed, including whitespace text. One Elem per string is then appended
     * in list order. Nothing changes when either the confs node or sourceRootList is missing.
     */
    public void setSourceRootList( List<String> sources ) {
        Node root = _doc.getFirstChild();
        Node confs = XMLUtils.findNode( root, _confs );
        if (confs == null) {
            return;
        }

        Element sourceRootList = XMLUtils.findElement( root, _sourceRootList );
        if (sourceRootList == null) {
            return;
        }

        while ( sourceRootList.hasChildNodes() ) {
            sourceRootList.removeChild( sourceRootList.getFirstChild() );
        }

        for ( String source : sources ) {
            Element elem = sourceRootList.getOwnerDocument().createElement( _sourceRootElement );
            elem.setTextContent( source );
            sourceRootList.appendChild( elem );
        }
    }

    public String getLogicalFolders() {
        // Not implemented; always returns null.
        return null;
    }

    /**
     * Builds one Folder from a logicalFolder element and recurses into nested ones. path collects
     * display names, each with a trailing slash. For example, under a child "src", item text
     * "../lib/a.c" becomes logical path "src/a.c", and one level deeper under "drv" the item "x.c"
     * becomes "src/drv/x.c". The full item text is kept as the physical path.
     */
    private void _parseFolder( Element el, Folder parent, String path ) {
        Folder folder = new Folder();
        parent.children.add( folder );
        folder.parent = parent;

        folder.name = el.getAttribute( _name );
        folder.displayName = el.getAttribute( _displayName );
        folder.projectFiles = Boolean.valueOf( el.getAttribute( _projectFiles ) );

        path += folder.displayName + "/";

        List<Element> items = XMLUtils.findElementsByName( el, _itemPath );
        for ( Element item : items ) {

            String name = item.getTextContent();

            // Only forward slashes split the text. With no slash, the whole text serves as the
            // file name.
            if ( name.lastIndexOf( "/" ) >= 0 ) {
                name = name.substring( name.lastIndexOf( "/" ) + 1 );
            } else {
                name = item.getTextContent();
            }
            Item itm = new Item( item.getTextContent(), path + name, this.configList );

            // Both maps come back null when the document has no confs node.
            itm.exclusions = _getItemExclusions( itm.physicalPath );
            itm.overrides = _getItemOverrides( itm.physicalPath );

            folder.items.add( itm );
        }

        // Subfolders are parsed after this folder's items, in document order, each receiving the
        // extended path.
        List<Element> children = XMLUtils.findElementsByName( el, _logicalFolder );
        for ( Element child : children ) {
            _parseFolder( child, folder, path );
        }
    }

    /**
     * Makes an empty root folder when there is no logicalFolder under the root, as
     * _writeFolderTree then writes one.
     */
    private void _generateFolderTree() {
        // Without a root logicalFolder the tree is an empty folder named "root", so later tree
        // edits and write() still have somewhere to go.
        Node root = _doc.getFirstChild();
        Element rootFolder = XMLUtils.findElement( root, _logicalFolder );
        if ( rootFolder == null ) {
            _folderTree = new Folder();
            _folderTree.name = "root";
            _folderTree.displayName = "root";
            _folderTree.projectFiles = true;
            return;
        }
        _folderTree = new Folder();

        _folderTree.name = rootFolder.getAttribute( _name );
        _folderTree.displayName = rootFolder.getAttribute( _displayName );
        _folderTree.projectFiles = Boolean.valueOf( rootFolder.getAttribute( _projectFiles ) );
        List<Element> items = XMLUtils.findElementsByName( rootFolder, _itemPath );
        for ( Element item : items ) {
            // Items held directly by the root all receive the logical path "root" rather than a
            // path built from their file name.
            Item itm = new Item( item.getTextContent(), "root", this.configList );

            itm.exclusions = _getItemExclusions( itm.physicalPath );
            itm.overrides = _getItemOverrides( itm.physicalPath );

            _folderTree.items.add( itm );
        }

        List<Element> children = XMLUtils.findElementsByName( rootFolder, _logicalFolder );
        for ( Element child : children ) {
            // Children start from an empty path, so the root's display name never appears in
            // logical paths.
            _parseFolder( child, _folderTree, "" );
        }
    }

    /**
     * Appends a logicalFolder for this Folder under el, then writes its subfolders before its
     * itemPath entries. The name is "f" plus one more than el's current child-node count, so the
     * first folder written under an emptied root gets "f1" and the next "f2". projectFiles is
     * always written as "true", whatever the Folder holds.
     */
    private void _writeFolderXML( Folder parent, Element el ) {
        Element folderEl = el.getOwnerDocument().createElement( _logicalFolder );
        folderEl.setAttribute( _name, "f" + ( el.getChildNodes().getLength() + 1 ) );
        folderEl.setAttribute( _displayName, parent.displayName );
        folderEl.setAttribute( _projectFiles, "true" );
        el.appendChild( folderEl );

        for ( Folder child : parent.children ) {
            _writeFolderXML( child, folderEl );
        }

        if ( parent.items.isEmpty() ) {
            return;
        }

        for ( Item item : parent.items ) {
            Element itemPathEl = el.getOwnerDocument().createElement( _itemPath );
            itemPathEl.setTextContent( item.physicalPath );
            folderEl.appendChild( itemPathEl );
        }
    }

    /**
     * Reuses the first root-level logicalFolder, or creates one with root attributes, then removes
     * all its children. Its own attributes are kept. Child folders are written first, then the
     * root's own items as itemPath elements.
     */
    private void _writeFolderTree() {
        Node root = _doc.getFirstChild();
        Element rootFolder = XMLUtils.findElement( root, _logicalFolder );
        if ( rootFolder == null ) {
            rootFolder = _doc.createElement( _logicalFolder );
            rootFolder.setAttribute( _name, "root" );
            rootFolder.setAttribute( _displayName, "root" );
            rootFolder.setAttribute( _projectFiles, "true" );
            root.appendChild( rootFolder );
        }

        while ( rootFolder.hasChildNodes() ) {
            rootFolder.removeChild( rootFolder.getFirstChild() );
        }

        // Needs a tree from a successful read(); a null root here would fail at the loop below.
        Folder folder = getRootFolder();

        for ( Folder child : folder.children ) {
            _writeFolderXML( child, rootFolder );
        }

        for ( Item item : folder.items ) {
            Element itemPathEl = _doc.createElement( _itemPath );
            itemPathEl.setTextContent( item.physicalPath );
            rootFolder.appendChild( itemPathEl );
        }
    }

    /**
     * For each configuration, removes the item elements found in its conf and writes them afresh
     * from the tree. An item gets an item element only when it is excluded or overridden in that
     * configuration.
     */
    private void _writeConfItemLists() {
        List<String> configs = getConfigurationNames();
        List<Item> items = this._getItemList();

        for ( String name : configs ) {
            Element conf = this._findConfigElement( name );
            if (conf == null) {
                continue;
            }

            // removeChild needs each found element to be a direct child of conf.
            List<Element> itemEls = XMLUtils.findElementsByName( conf, _item );
            if ( itemEls != null && !itemEls.isEmpty() ) {
                for ( Element el : itemEls ) {
                    conf.removeChild( el );
                }
            }

            for ( Item item : items ) {
                Boolean exclude = item.exclusions.get( name );
                Boolean override = item.overrides.get( name );

                // Skips items with neither flag true. For example, exclude true and override false
                // writes item path=… ex="true" overriding="false".
                if ( !( exclude != null && exclude ) && !( override != null && override ) ) {
                    continue;
                }

                Element itemEl = conf.getOwnerDocument().createElement( _item );
                itemEl.setAttribute( _path, item.physicalPath );
                conf.appendChild( itemEl );

                itemEl.setAttribute( _ex, exclude.toString() );
                itemEl.setAttribute( _ovr, override.toString() );
            }
        }
    }

    /**
     * Null before a successful read().
     */
    public Folder getRootFolder() {
        return this._folderTree;
    }

    /**
     * Builds an Item sharing this loader's configList; it is not placed in the tree until the
     * caller adds it to a Folder.
     */
    public Item createItem(String physicalPath, String logicalPath) {
        return new Item(physicalPath, logicalPath, this.configList);
    }

    /**
     * Walks down from parent one path segment at a time, matching segments by display name and
     * creating any missing folder. Split produces empty segments for leading, trailing or doubled
     * slashes, and these are removed. For example, "a//b/" becomes ["a", "b"], and "" leaves no
     * segments, so parent itself is returned.
     */
    public Folder createFolderTree(Folder parent, String path) {
        String[] folders = path.split("/");
        List<String> folderArray = new ArrayList<>(Arrays.asList(folders));
        Iterator<String> itr = folderArray.iterator();
        while(itr.hasNext()) {
            String str = itr.next();
            if (str.isEmpty())
                itr.remove();
        }

        Folder target = parent;

        for (String str : folderArray) {
            Folder child = target.findFolderByDisplayName(str);
            if (child == null) {
                child = new Folder();
                // Placeholder name; write() assigns real "f" names by position.
                child.name = "f0";
                child.displayName = str;
                child.parent = target;
                child.projectFiles = true;
                target.children.add(child);
            }
            target = child;
        }
        return target;
    }

    /**
     * Depth-first search comparing logical paths exactly. A folder's own items are checked before
     * its subfolders, and the first match is returned.
     */
    public Item _findItemR(Folder fld, String path) {
        for (Item item : fld.items)
            if (item.logicalPath.equals(path))
                return item;


        for (Folder chld : fld.children) {
            Item item = _findItemR(chld, path);
            if (item != null)
                return item;
        }

        return null;
    }

    /**
     * Same search as _findItemR starting at the root, returning null when no item's logical path
     * matches. Root-level items all carry the logical path "root".
     */
    public Item findItem(String path) {
        Folder root = this._folderTree;

        for (Item item : root.items)
            if (item.logicalPath.equals(path))
                return item;


        for (Folder chld : root.children) {
            Item item = _findItemR(chld, path);
            if (item != null)
                return item;
        }

        return null;
    }

    /**
     * Maps every conf name to whether that conf holds an item element whose path equals the given
     * physical path and whose ex attribute is exactly "true". Confs without such an element map to
     * false, and a later conf with a duplicate name overwrites the earlier entry. Returns null
     * when there is no confs node.
     */
    private Map<String, Boolean> _getItemExclusions( String path ) {
        Map<String, Boolean> exclusions = new HashMap<>();

        Node root = _doc.getFirstChild();
        Node confs = XMLUtils.findNode( root, _confs );
        if (confs == null) {
            return null;
        }

        List<Element> confEls = XMLUtils.findElementsByName( confs, _conf );
        for ( Element confEl : confEls ) {
            String name = confEl.getAttribute( _conf_name );

            boolean exclude = false;

            List<Element> items = XMLUtils.findElementsByName( confEl, _item );

            for ( Element itemEl : items ) {
                if ( itemEl.getAttribute( _path ).equals( path ) && itemEl.getAttribute( _ex ).equals( "true" ) ) {
                    exclude = true;
                    break;
                }
            }

            exclusions.put( name, exclude );
        }

        return exclusions;
    }

    /**
     * Same scan as _getItemExclusions, but reading the overriding attribute instead of ex.
     */
    private Map<String, Boolean> _getItemOverrides( String path ) {
        Map<String, Boolean> overrides = new HashMap<>();

        Node root = _doc.getFirstChild();
        Node confs = XMLUtils.findNode( root, _confs );
        if (confs == null) {
            return null;
        }

        List<Element> confEls = XMLUtils.findElementsByName( confs, _conf );
        for ( Element confEl : confEls ) {
            String name = confEl.getAttribute( _conf_name );

            boolean override = false;

            List<Element> items = XMLUtils.findElementsByName( confEl, _item );

            for ( Element itemEl : items ) {
                if ( itemEl.getAttribute( _path ).equals( path ) && itemEl.getAttribute( _ovr ).equals( "true" ) ) {
                    override = true;
                    break;
                }
            }

            overrides.put( name, override );
        }

        return overrides;
    }

    /**
     * Collects items in pre-order: a folder's own items first, then those of each subfolder in
     * turn.
     */
    private void _getItems( Folder folder, List<Item> items ) {
        items.addAll( folder.items );

        for ( Folder child : folder.children ) {
            _getItems( child, items );
        }
    }

    /**
     * Starts from the root's children, so items held directly by the root folder are not in the
     * returned list.
     */
    private List<Item> _getItemList() {
        List<Item> items = new ArrayList<>();

        Folder root = getRootFolder();
        for ( Folder child : root.children ) {
            _getItems( child, items );
        }

        return items;
    }

    /**
     * Collects linker library file entries from every conf in order, keeping duplicates. For
     * example, two confs both listing "m.a" give it twice. Returns null when there is no confs
     * node.
     */
    public List<String> getLibraries() {
        List<String> libraries = new ArrayList<>();

        Node root = _doc.getFirstChild();
        Node confs = XMLUtils.findNode( root, _confs );
        if (confs == null) {
            return null;
        }

        List<Element> confEls = XMLUtils.findElementsByName( confs, _conf );
        for ( Element confEl : confEls ) {
            Element compType = XMLUtils.findElement( confEl, _compileType );
            Element linkTool = XMLUtils.findElement( compType, _linkerTool );
            Element libItems = XMLUtils.findElement( linkTool, _linkerLibItems );

            List<Element> libFileEls = XMLUtils.findElementsByName( libItems, _linkerLibFileItem );
            for ( Element libEl : libFileEls ) {
                libraries.add( libEl.getTextContent() );
            }
        }

        return libraries;
    }

    /**
     * Like getLibraries, but limited to confs whose name equals the active configuration.
     */
    public List<String> getLibrariesForConfiguration() {
        List<String> libraries = new ArrayList<>();

        Node root = _doc.getFirstChild();
        Node confs = XMLUtils.findNode( root, _confs );
        if (confs == null) {
            return null;
        }

        List<Element> confEls = XMLUtils.findElementsByName( confs, _conf );
        for ( Element confEl : confEls ) {
            if (!confEl.getAttribute( _conf_name ).equals( _config )) {
                continue;
            }

            Element compType = XMLUtils.findElement( confEl, _compileType );
            Element linkTool = XMLUtils.findElement( compType, _linkerTool );
            Element libItems = XMLUtils.findElement( linkTool, _linkerLibItems );

            List<Element> libFileEls = XMLUtils.findElementsByName( libItems, _linkerLibFileItem );
            for ( Element libEl : libFileEls ) {
                libraries.add( libEl.getTextContent() );
            }
        }

        return libraries;
    }

    /**
     * Replaces all children of linkerLibItems in the active conf with one entry per string, in
     * list order.
     */
    public void setLibrariesForConfiguration( List<String> libraries ) {
        Node root = _doc.getFirstChild();
        Node confs = XMLUtils.findNode( root, _confs );
        if (confs == null) {
            return;
        }

        List<Element> confEls = XMLUtils.findElementsByName( confs, _conf );
        for ( Element confEl : confEls ) {
            if (!confEl.getAttribute( _conf_name ).equals( _config )) {
                continue;
            }

            Element compType = XMLUtils.findElement( confEl, _compileType );
            Element linkTool = XMLUtils.findElement( compType, _linkerTool );
            Element libItems = XMLUtils.findElement( linkTool, _linkerLibItems );

            while ( libItems.hasChildNodes() ) {
                libItems.removeChild( libItems.getFirstChild() );
            }

            for ( String lib : libraries ) {
                Element libEl = libItems.getOwnerDocument().createElement( _linkerLibFileItem );
                libEl.setTextContent( lib );
                libItems.appendChild( libEl );
            }
        }
    }

    /**
     * Appends the library only when no entry has equal text; finding an existing entry ends the
     * whole method.
     */
    public void addLibraryToConfiguration( String library ) {
        Node root = _doc.getFirstChild();
        Node confs = XMLUtils.findNode( root, _confs );
        if (confs == null) {
            return;
        }

        List<Element> confEls = XMLUtils.findElementsByName( confs, _conf );
        for ( Element confEl : confEls ) {
            if (!confEl.getAttribute( _conf_name ).equals( _config )) {
                continue;
            }

            Element compType = XMLUtils.findElement( confEl, _compileType );
            Element linkTool = XMLUtils.findElement( compType, _linkerTool );
            Element libItems = XMLUtils.findElement( linkTool, _linkerLibItems );

            List<Element> libFileEls = XMLUtils.findElementsByName( libItems, _linkerLibFileItem );
            for ( Element libEl : libFileEls ) {
                if ( libEl.getTextContent().equals( library ) ) {
                    return;
                }
            }

            Element libEl = libItems.getOwnerDocument().createElement( _linkerLibFileItem );
            libEl.setTextContent( library );
            libItems.appendChild( libEl );
        }
    }

    /**
     * Removes only the first entry with matching text in the active conf, then returns.
     */
    public void removeLibraryFromConfiguration( String library ) {
        Node root = _doc.getFirstChild();
        Node confs = XMLUtils.findNode( root, _confs );
        if (confs == null) {
            return;
        }

        List<Element> confEls = XMLUtils.findElementsByName( confs, _conf );
        for ( Element confEl : confEls ) {
            if (!confEl.getAttribute( _conf_name ).equals( _config )) {
                continue;
            }

            Element compType = XMLUtils.findElement( confEl, _compileType );
            Element linkTool = XMLUtils.findElement( compType, _linkerTool );
            Element libItems = XMLUtils.findElement( linkTool, _linkerLibItems );

            List<Element> libFileEls = XMLUtils.findElementsByName( libItems, _linkerLibFileItem );
            for ( Element libEl : libFileEls ) {
                if ( libEl.getTextContent().equals( library ) ) {
                    libItems.removeChild( libEl );
                    return;
                }
            }
        }
    }

    /**
     * Same as the one-argument form, but for the named configuration.
     */
    public void removeLibraryFromConfiguration( String config, String library ) {
        Node root = _doc.getFirstChild();
        Node confs = XMLUtils.findNode( root, _confs );
        if (confs == null) {
            return;
        }

        List<Element> confEls = XMLUtils.findElementsByName( confs, _conf );
        for ( Element confEl : confEls ) {
            if (!confEl.getAttribute( _conf_name ).equals( config )) {
                continue;
            }

            Element compType = XMLUtils.findElement( confEl, _compileType );
            Element linkTool = XMLUtils.findElement( compType, _linkerTool );
            Element libItems = XMLUtils.findElement( linkTool, _linkerLibItems );

            List<Element> libFileEls = XMLUtils.findElementsByName( libItems, _linkerLibFileItem );
            for ( Element libEl : libFileEls ) {
                if ( libEl.getTextContent().equals( library ) ) {
                    libItems.removeChild( libEl );
                    return;
                }
            }
        }
    }

    /**
     * Makes one removal call per configuration name, so each configuration loses at most one
     * matching entry.
     */
    public void removeLibrary( String library ) {
        List<String> configs = this.getConfigurationNames();

        for ( String config : configs ) {
            removeLibraryFromConfiguration( config, library );
        }
    }

    /**
     * Removes the library only when the active configuration is among the conf names; with no
     * active configuration nothing happens.
     */
    public void excludeLibrary( String library ) {
        List<String> configs = this.getConfigurationNames();

        for ( String cfg : configs ) {
            if ( cfg.equals( _config ) ) {
                this.removeLibraryFromConfiguration( library );
                return;
            }
        }
    }

    /**
     * Removes the library from every configuration except the active one. With no active
     * configuration, every configuration is affected.
     */
    public void excludeLibraryFromOthers( String library ) {
        List<String> configs = this.getConfigurationNames();

        for ( String cfg : configs ) {
            if ( cfg.equals( _config ) ) {
                continue;
            }

            this.removeLibraryFromConfiguration( cfg, library );
        }
    }

    /**
     * Checks across all configurations, not only the active one.
     */
    public boolean libraryExists( String library ) {
        return this.getLibraries().contains( library );
    }

    /**
     * Marks the item excluded for the active configuration in the tree only. The XML changes when
     * write() runs _writeConfItemLists. Items are looked up by logical path.
     */
    public void excludeItem( String path ) {
        Item item = this.findItem( path );
        if ( item == null ) {
            return;
        }

        item.exclusions.put( _config, true );
    }

    /**
     * Converts backslashes to forward slashes in every item's physical path, depth-first. Folder
     * names are not touched.
     */
    private void _sanitizeFolderPathsR( Folder f ) {
        for ( Folder chld : f.children ) {
            _sanitizeFolderPathsR( chld );
        }

        for ( Item itm : f.items ) {
            itm.physicalPath = MPLABXProjectLoader.toForwardSlash( itm.physicalPath );
        }
    }

    /**
     * Needs the tree from a successful read().
     */
    public void sanitizeFolderPaths() {
        _sanitizeFolderPathsR( this._folderTree );
    }

    /**
     * Rewrites each conf's linker library entries in the DOM with forward slashes, so the change
     * is saved by the next write().
     */
    public void sanitizeLibraryPaths() {
        Node root = _doc.getFirstChild();
        Node confs = XMLUtils.findNode( root, _confs );
        if (confs == null) {
            return;
        }

        List<Element> confEls = XMLUtils.findElementsByName( confs, _conf );
        for ( Element confEl : confEls ) {
            Element compType = XMLUtils.findElement( confEl, _compileType );
            Element linkTool = XMLUtils.findElement( compType, _linkerTool );
            Element libItems = XMLUtils.findElement( linkTool, _linkerLibItems );

            List<Element> libFileEls = XMLUtils.findElementsByName( libItems, _linkerLibFileItem );
            for ( Element libEl : libFileEls ) {
                libEl.setTextContent( MPLABXProjectLoader.toForwardSlash( libEl.getTextContent() ) );
            }
        }
    }

    /**
     * For example, "src\\main.c" becomes "src/main.c"; every backslash is replaced, not only the
     * first.
     */
    static String toForwardSlash( String path ) {
        return path.replace( "\\", "/" );
    }
}
