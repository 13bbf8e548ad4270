package com.st.wb2mx.gen.mcPackDeployer.packInfo;

/**
 * A motor control pack taken from a development tree rather than a released pack.
 */
public interface IDEVPack extends IPackInfo {
}
