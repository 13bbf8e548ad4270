/*
 * Mode, root folder and version of a motor control pack.
 */
package com.st.wb2mx.gen.mcPackDeployer.packInfo;

public interface IPackInfo {
    String getPackMode();
    String getPackRoot();
    String getVersion();
}
