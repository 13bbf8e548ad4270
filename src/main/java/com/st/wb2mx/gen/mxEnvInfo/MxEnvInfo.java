package com.st.wb2mx.gen.mxEnvInfo;

import com.st.wb2mx.gen.cubeMxVersion.ICubeMxCtx;
import com.st.wb2mx.gen.mcPackDeployer.packInfo.IPackInfo;

/**
 * What the generation targets: the CubeMX install, the motor control pack, and the toolchain,
 * driver and STM32 firmware ids asked for ("" when none).
 */
public class MxEnvInfo implements IMxEnvInfo {

    private final ICubeMxCtx mxInfo;
    private final IPackInfo packInfo;
    private final String toolchain;
    private final String driver;
    private final String fw;

    public MxEnvInfo(final ICubeMxCtx mxInfo, final IPackInfo packInfo, final String toolchain, final String driver, final String fw) {
        this.mxInfo = mxInfo;
        this.packInfo = packInfo;
        this.toolchain = toolchain;
        this.driver = driver;
        this.fw = fw;
    }

    @Override
    public ICubeMxCtx getMxInfo() {
        return mxInfo;
    }

    @Override
    public IPackInfo getPackInfo() {
        return packInfo;
    }

    @Override
    public String targetToolchain() {
        return toolchain;
    }

    @Override
    public String targetDriver() {
        return driver;
    }

    @Override
    public String targetFw() {
        return fw;
    }
}
