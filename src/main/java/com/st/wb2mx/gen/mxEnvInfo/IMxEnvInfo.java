/*
 * The CubeMX install, pack, and toolchain, driver and firmware ids a generation targets.
 */
package com.st.wb2mx.gen.mxEnvInfo;

import com.st.wb2mx.gen.cubeMxVersion.ICubeMxCtx;
import com.st.wb2mx.gen.mcPackDeployer.packInfo.IPackInfo;

public interface IMxEnvInfo {
    ICubeMxCtx getMxInfo();
    IPackInfo getPackInfo();
    String targetToolchain();
    String targetDriver();
    String targetFw();
}
