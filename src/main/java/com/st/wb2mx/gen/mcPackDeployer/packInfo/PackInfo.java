/*
 * Holds a pack's root folder and version as given, and reports its mode as "pack".
 */
package com.st.wb2mx.gen.mcPackDeployer.packInfo;

/**
 * A released motor control pack: its root folder and version.
 */
public class PackInfo implements IPackInfo {

    private final String packRoot;
    private final String version;

    public PackInfo(final String packRoot, final String version) {
        this.packRoot = packRoot;
        this.version = version;
    }

    @Override
    public String getPackMode() {
        return "pack";
    }

    @Override
    public String getPackRoot() {
        return packRoot;
    }

    @Override
    public String getVersion() {
        return version;
    }
}
