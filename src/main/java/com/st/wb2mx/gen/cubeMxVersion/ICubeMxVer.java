/*
 * A CubeMX version giving its full and short text and comparing with others.
 */
package com.st.wb2mx.gen.cubeMxVersion;

public interface ICubeMxVer {
    String fullVersion();
    String shortVersion();
    boolean isLessThan(ICubeMxVer other);
    boolean isLessOrEqualThan(ICubeMxVer other);
    boolean isGreaterOrEqualThan(ICubeMxVer other);
}
