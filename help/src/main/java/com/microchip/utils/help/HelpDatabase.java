package com.microchip.utils.help;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class works to alleviate the pain of dealing with html in java
 * applications. It reads a simple text file containing the facts and provides
 * those facts back on-demand by supplying the name of the topic. The facts are
 * actually paths to html pages, but can also be sent to a HelpPanel effectively
 * to be displayed in a Swing J Panel. This class uses the database to provide
 * an easy to use and intuitive implementation for help systems. HelpPanels can be
 * implemented to receive events and handle them to update themselves. In this
 * way, you don't have to worry about where the message is coming from or how
 * you thought about implementing it on your own. You only have to subscribe to
 * the helppanel, or call events yourself.
 *
 */
public class HelpDatabase {

    /**
     * Maps each alias id to a page file name relative to htmlPath. It is null after destroy(),
     * which is why show(String) checks it.
     */
    private Map<String, String> database; // hashmap of help topics and paths
    
    private boolean initialized = false;
    
    private boolean eventsEnabled = false;
    
    String aliasPath;  // path to the alias file
    
    String cssPath;    // path to the css file
    
    String htmlPath;   // path to the html files
    
    String defaultIndex;
         
    
    /**
     * Static, so all instances share one listener set. The first constructor creates it, and
     * listeners added through an earlier instance keep receiving events.
     */
    private static Set<HelpListener> listeners;
    
    /**
     * exception to throw when something goes wrong when reading
     * the alias data.
     * 
     */
    public static class AliasFileErrorException extends Exception
    {
        /**
         * 
         * Returns the error message when something goes wrong.
         * 
         * @return the error message
         */
        @Override
        public String getMessage()
        {
            // Always this fixed text, whatever the cause passed to the constructor.
            return "Unable to read harmony help alias file.";
        }
        
                /**
         * Constructs a new alias file error exception
         *
         */
        public AliasFileErrorException()
        {
            super(new Throwable("Alias File Error"));
        }
    }
    
    
    
    
    
    /**
     * Creates a new help database object.
     * This helps with lookups for the help manager and stores associations between
     * help ids and documents in a database where it provides an easy way
     * to lookup links to your local help pages.
     * 
     * @throws FileNotFoundException
     * @throws IOException
     */
    public HelpDatabase(String htmlPath, String aliasPath) throws FileNotFoundException, IOException {
        
        if (this.initialized)
            return;
                
        this.htmlPath = htmlPath;
        this.aliasPath = aliasPath;
        if (HelpDatabase.listeners == null)
            HelpDatabase.listeners = new HashSet<HelpListener>();
        this.eventsEnabled = false;
                                
        database = new HashMap<String, String>();
               
            
        // open the alias file for reading
        FileReader fr = new FileReader(new File(aliasPath));
            
        // create a buffered reader for the file to enumerate out lines
        BufferedReader br = new BufferedReader(fr);
            
        // clear the map in case it exists
        this.database.clear();
        
        String line;
        
        try
        {
            // read each line of the file
            while ((line = br.readLine()) != null)
            {
                // split the tokens into 2 parts
                String[] tokens = line.split("=");
                
                // A line without "=" (an empty line too) yields one token and is skipped.
                if (tokens.length < 2)
                    continue;
                
                // seperate out the key and value
                String key = tokens[0];
                // With extra "=", only the second token is kept: "a=b=c" stores "b". For a
                // repeated key, the later line wins.
                String val = tokens[1];
                
                // store the data in the map
                this.database.put(key, val);
            }
        }
        finally
        {
            // close the buffered readera and the reader
            br.close();
            fr.close();
        }
            

        // Events are enabled only once the whole alias file has loaded.
        this.initialized = true;
			
	this.eventsEnabled = true;
    }
		
        
            /**
             * Destroys the help database. It can be reinstanced again.
             * 
             */
	public void destroy()
	{
            // Until a new instance is built, show() and showHTML() return without firing.
            // Listeners stay registered.
            this.database = null;
            this.initialized = false;
	}
	
	/**
         * 
         * Sets the index that will be shown on a showDefaultHelp call
         * 
         * @param id The id of the item to show
         */
	public void setDefaultIndex(String id)
	{
            this.defaultIndex = id;
	}
        
                
	/**
         * Sets the css path to use.
         * 
         * @param path
         */
	public void setCSSPath(String path)
	{
            this.cssPath = path;
	}
        
	/**
         * Fires the help changed event for the url requested
         * This lets you actually display a page by passing in a URL
         * 
         * @param help
         */
	public void show(URL help)
	{
            // don't do anything if we're not initialized or events are disabled
            if (!this.initialized || !eventsEnabled)
		return;
                        
            // The URL is forwarded unchanged, with no alias lookup.
            notifyHelpChanged(help);
	}
	
	/**
         * Shows a help page associated with this id
         * If the id is not in the database of aliases, the id itself is passed to the listeners
         * 
         * @param str The help id to show.
         */
	public void show(String str)
	{
            // don't do anything if we're not initialized or events are disabled
            if (!this.initialized || !eventsEnabled)
		return;
						
            // look up the help item in the database
            if (str == null || database == null)
            {
                // A null id, or a database cleared by destroy(), fires nothing.
                return;
            }
				
		
            // get the path out of the database
            String html = this.database.get(str);
				    
            if (html != null && !html.isEmpty())
            {
		try 
                {
                    URL url = new URL("file:///" + this.htmlPath + File.separator + html);
                    notifyHelpChanged(url);
		} 
                catch (MalformedURLException ex) 
                {
                    // If no URL can be formed, listeners get the raw id instead.
                    notifyHelpChanged(str);
		}
            }
            else
            {
		// For an unknown id or an empty path, the id itself goes to listeners, which must resolve
		// it.
		notifyHelpChanged(str);				
            }
		

	}
	
	/**
         * Shows an actual html page at the location specified in the filepath.
         * 
         * @param html
         */
	public void showHTML(String html)
	{
            // don't do anything if we're not initialized or events are disabled
            if (!this.initialized || !eventsEnabled)
		return;

            if(html != null)
            {

                // The argument is a path relative to htmlPath; no alias lookup happens. An empty
                // string is forwarded as text.
                if (html != null && !html.isEmpty())
                {
                    try 
                    {
                        URL url = new URL("file:///" + this.htmlPath + File.separator + html);
                        notifyHelpChanged(url);
                    } 
                    catch (MalformedURLException ex) 
                    {
                        notifyHelpChanged(html);
                    }
                }
                else
                {
                    notifyHelpChanged(html);				
                }
			
            }
		
	}
	
	/**
         * Gets whether or not the component can generate events.
         * 
         * @return 
         */
	public boolean getEventsEnabled()
	{
            return this.eventsEnabled;
	}
	
	/**
         * Sets whether the component genenerates events.
         * 
         * @param b
         */
	public void setEventsEnabled(boolean b)
	{
            this.eventsEnabled = b;
	}
	
		/**
         * Fires the default help topic. This can be null if no default
         * is set, so it does nothing.
         * Events are enabled for this call even if they are currently disabled.
         * 
         */
	public void showDefaultHelp()
	{
            // Remembers whether events were off, so the previous state is restored after the call.
            // show() still requires initialized, and a null defaultIndex fires nothing.
            boolean override = false;
            if(!this.eventsEnabled)
                    override = true;
            this.eventsEnabled = true;
            this.show(this.defaultIndex);
            if(override)
                this.eventsEnabled = false;
	}
	
	
	/**
         * Adds a listener to the database that receives help requests.
         * It will update based on the help pages requested
         * 
         * @param l A HelpListener to add
         */
	public void addHelpListener(HelpListener l)
	{
            // listeners is null only before any instance has been constructed, so earlier adds are
            // dropped.
            if (listeners == null) return;
            listeners.add(l);
	}
	
        
        /**
         * Removes a HelpListener to this database
         * 
         * @param l HelpListener to remove
         */
	public void removeHelpListener(HelpListener l)
	{
            if (listeners == null) return;
            listeners.remove(l);
	}
        
        /**
         * Notify listeners with an actual url
         * This is an overloaded method, simply ntoifying listeners with a url object
         * instead of a string.
         * 
         * @param name
         */
	private void notifyHelpChanged(URL name)
	{
            if (listeners == null) return;
		
            // notify all listeners that have subscribed
            for (HelpListener l : listeners)
            {
                // Listeners run synchronously on the caller's thread, in HashSet order, which is
                // unspecified.
                l.helpTopicChanged(name);
            }		
			
	}
	
		
	/**
         * Notifies the HelpListeners to do something with the name
         * that the database was given.
         * 
         * @param name
         */
	private void notifyHelpChanged(String name)
	{
		if (listeners == null) return;
		
		// notify all listeners that have subscribed
		for(HelpListener l : listeners)
			l.helpTopicChanged(name);
			
	}
}
