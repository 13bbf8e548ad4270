/*
 * A pack with PackInfo's root and version whose mode reads "dev" rather than "pack".
 */
package com.st.wb2mx.gen.mcPackDeployer.packInfo;

public class DevPackInfo extends PackInfo implements IDEVPack {

    public DevPackInfo(final String packRoot, final String version) {
        super(packRoot, version);
    }

    @Override
    public String getPackMode() {
        return "dev";
    }
}
