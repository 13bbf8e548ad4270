/*
 * Read-only view of a CubeMX install's executable, version and database version.
 */
package com.st.wb2mx.gen.cubeMxVersion;

public interface ICubeMxCtx {
    String getExePath();
    ICubeMxVer getVersion();
    String getDb_version();
}
