package com.microchip.utils.help;

import java.net.URL;

/**
 * Called from HelpDatabase on the thread that requested help. The URL form is used for resolved
 * pages; the String form for unresolved ids or paths that could not become a URL.
 */
public interface HelpListener 
{
    
    /**
     * Called when an item in the HelpDatabase is passed.
     * This generally contains the url that the database is instructing a HelpPanel to
     * fetch.
     * 
     * @param name Url to fetch by a HelpPanel
     */
	public void helpTopicChanged(URL name);
	
    /**
     * Called when an help topic string name is passed to a HelpPanel.
     * This string must be resolved by the HelpPanel as something that it knows
     * how to display.
     * 
     * @param name String name of a help topic
     */
	public void helpTopicChanged(String name);
	
}
