package com.microchip.utils.help;

import java.awt.Dialog;
import java.io.File;
import java.net.URL;

import javax.swing.SwingUtilities;

/**
 * Arguments: an html folder, an alias file and a topic id. Opens a help dialog and shows the topic
 * in it; closing the dialog ends the program.
 */
public class HelpExample {
    public static void main(String[] args) throws Exception {
        HelpDatabase database = new HelpDatabase(new File(args[0]).getAbsolutePath(), args[1]);
        database.addHelpListener(new HelpListener() {
            @Override
            public void helpTopicChanged(URL name) {
                System.out.println("showing page " + name);
            }

            @Override
            public void helpTopicChanged(String name) {
                System.out.println("showing topic " + name);
            }
        });

        SwingUtilities.invokeAndWait(() -> {
            HelpDialog dialog = new HelpDialog(null, Dialog.ModalityType.MODELESS, database, null);
            dialog.setTitle("Help");
            dialog.setSize(640, 480);
            dialog.showDialog();
            database.show(args[2]);
        });
    }
}
