package com.st.wb2mx.gen.cubeMxVersion;

/**
 * The CubeMX install in use: its executable, its version and the version of its database.
 */
public class CubeMxCtx implements ICubeMxCtx {

    private final String exePath;
    private final ICubeMxVer version;
    private final String db_version;

    public CubeMxCtx(final String exePath, final ICubeMxVer version, final String db_version) {
        this.exePath = exePath;
        this.version = version;
        this.db_version = db_version;
    }

    @Override
    public String getExePath() {
        return exePath;
    }

    @Override
    public ICubeMxVer getVersion() {
        return version;
    }

    @Override
    public String getDb_version() {
        return db_version;
    }
}
