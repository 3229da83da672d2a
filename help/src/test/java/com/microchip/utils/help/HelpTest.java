/*
 * Tests HelpDatabase, which maps topic ids from an alias file to HTML pages and sends them to
 * listeners, and the HelpPanel and HelpDialog that show those pages. Listeners get a page URL for
 * a known id and the bare id text for an unknown one. The panel can finish loading after show
 * returns, so the UI tests poll the editor text.
 */
package com.microchip.utils.help;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.Test;

class HelpTest {

    /**
     * An absolute path, so that page URLs resolve to real files.
     */
    private static final String HTML = new File("src/test/resources/html").getAbsolutePath();
    private static final String ALIAS = "src/test/resources/alias.txt";

    /** Records every topic it is handed, URLs and text alike. */
    static class Recorder implements HelpListener {
        final List<Object> topics = new ArrayList<>();

        @Override public void helpTopicChanged(URL name) { topics.add(name); }
        @Override public void helpTopicChanged(String name) { topics.add(name); }
    }

    /**
     * Only valid for URL topics; a string topic would fail the cast.
     */
    private static String page(Object topic) {
        return new File(((URL) topic).getPath()).getName();
    }

    private static JEditorPane pane(HelpPanel panel) {
        // Relies on the panel's first component being a scroll pane that wraps the editor.
        return (JEditorPane) ((JScrollPane) panel.getComponent(0)).getViewport().getView();
    }

    /**
     * Polls for up to 100 x 50 ms, about five seconds, and then fails with the current text.
     */
    private static void waitForText(JEditorPane pane, String text) throws InterruptedException {
        for (int i = 0; i < 100 && !pane.getText().contains(text); i++) {
            Thread.sleep(50);
        }
        assertTrue(pane.getText().contains(text), pane.getText());
    }

    @Test
    void databaseHandsListenersPagesAndUnknownIds() throws Exception {
        HelpDatabase database = new HelpDatabase(HTML, ALIAS);
        Recorder recorder = new Recorder();
        database.addHelpListener(recorder);

        database.show("intro");
        // An unknown id reaches listeners as the plain string "nowhere".
        database.show("nowhere");
        database.showHTML("usage.html");
        database.setDefaultIndex("usage");
        database.setEventsEnabled(false);
        database.show("intro");
        database.showDefaultHelp();

        assertFalse(database.getEventsEnabled());
        // Only four topics arrive: the show("intro") made after events were turned off adds
        // nothing, and the fourth is usage.html.
        assertEquals(4, recorder.topics.size());
        assertEquals("intro.html", page(recorder.topics.get(0)));
        assertTrue(new File(((URL) recorder.topics.get(0)).getPath()).isFile());
        assertEquals("nowhere", recorder.topics.get(1));
        assertEquals("usage.html", page(recorder.topics.get(2)));
        assertEquals("usage.html", page(recorder.topics.get(3)));

        database.setEventsEnabled(true);
        // After destroy, nothing reaches the listener even with events turned back on.
        database.destroy();
        database.show("intro");
        database.showHTML("usage.html");
        assertEquals(4, recorder.topics.size());
    }

    @Test
    void aliasLinesWithoutIdsAreSkippedAndListenersStay() throws Exception {
        File alias = File.createTempFile("alias", ".txt");
        alias.deleteOnExit();
        // The blank line and "note" have no '=' and are skipped without stopping the later "usage"
        // line from loading.
        Files.writeString(alias.toPath(), "intro=intro.html\n\nnote\nusage=usage.html\n");
        Recorder recorder = new Recorder();
        new HelpDatabase(HTML, alias.getPath()).addHelpListener(recorder);
        // A second database keeps the listeners of the first.
        new HelpDatabase(HTML, ALIAS).show("usage");
        assertEquals("usage.html", page(recorder.topics.get(0)));
    }

    @Test
    void panelShowsPagesAndFollowsLocalLinks() throws Exception {
        HelpDatabase database = new HelpDatabase(HTML, ALIAS);
        HelpPanel panel = new HelpPanel(database);
        JEditorPane pane = pane(panel);

        database.show("intro");
        waitForText(pane, "Welcome to the help pages.");

        // A relative link with a null URL: the panel must resolve "usage.html" against the current
        // page itself.
        pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null, "usage.html"));
        waitForText(pane, "Open a topic by its id.");
    }

    @Test
    void dialogShowsItsPanel() throws Exception {
        HelpDatabase database = new HelpDatabase(HTML, ALIAS);
        HelpDialog dialog = new HelpDialog(null, java.awt.Dialog.ModalityType.MODELESS, database, null);
        try {
            // The size is checked before showing, so it comes from the constructor.
            assertTrue(dialog.getWidth() >= 300 && dialog.getHeight() >= 300, dialog.getSize().toString());
            dialog.showDialog();
            assertTrue(dialog.isVisible());
            assertSame(dialog.panel, dialog.getContentPane().getComponent(0));
            database.show("usage");
            waitForText(pane(dialog.panel), "Open a topic by its id.");
        } finally {
            // Disposes of the window even when an assertion fails.
            dialog.dispose();
        }
    }
}
