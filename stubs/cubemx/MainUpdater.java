/*
 * Stand-in for the updater plug-in class of a CubeMX install (plugins/updater.jar), written for
 * this project's build and tests; it is not CubeMX code. It only reads the db folder it is given
 * in the background, as the real plug-in initializes itself.
 */
package com.st.microxplorer.plugins.updater.engine;

import java.awt.Frame;
import java.awt.Image;
import java.io.File;
import java.io.IOException;

public class MainUpdater {

    private final String dbFolder;
    private final Thread initialization;
    private volatile String[] db_entries;

    public MainUpdater(Frame parent, int mode, String version, String setupFolder, String dbFolder, boolean visible, Image icon, String extra) {
        this.dbFolder = dbFolder;
        initialization = new Thread(() -> db_entries = new File(dbFolder).list());
        initialization.start();
    }

    /**
     * Waits for the background initialization; throws when the db folder could not be read.
     */
    public void waitBkInitialization() throws InterruptedException, IOException {
        initialization.join();
        if (db_entries == null)
            throw new IOException("CubeMX database not readable: " + dbFolder);
    }
}
