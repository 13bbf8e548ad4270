/*
 * Parses version text into three numbers and an optional qualifier, and orders versions with one
 * comparator from which all three comparison methods derive.
 */
package com.st.wb2mx.gen.cubeMxVersion;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A CubeMX version MAJOR.MINOR.PATCH with an optional -QUALIFIER such as "5.3.0-RC2" or "4.27.0-a0".
 * A qualified version is below the same numbers without qualifier; qualifiers compare by their
 * letters ignoring case, then by their number.
 */
public class CubeMxVer implements ICubeMxVer {

    /**
     * matches() runs on trimmed text, so surrounding spaces are allowed but nothing else; the
     * qualifier's letters and its digits may each be empty.
     */
    private static final Pattern FORMAT = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)(?:-([A-Za-z]*)(\\d*))?");
    /**
     * A missing qualifier is null, and nullsLast sorts it after any qualifier, so 5.3.0-RC2 <
     * 5.3.0; qualifier numbers compare as ints, so RC2 < rc10.
     */
    private static final Comparator<CubeMxVer> ORDER = Comparator.<CubeMxVer>comparingInt(v -> v.major)
            .thenComparingInt(v -> v.minor)
            .thenComparingInt(v -> v.patch)
            .thenComparing(v -> v.qualifier, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER))
            .thenComparingInt(v -> v.qualifier_number);

    private final String full;
    private final int major, minor, patch, qualifier_number;
    private final String qualifier;

    private CubeMxVer(final String full, final Matcher m) {
        this.full = full;
        this.major = Integer.parseInt(m.group(1));
        this.minor = Integer.parseInt(m.group(2));
        this.patch = Integer.parseInt(m.group(3));
        this.qualifier = m.group(4);
        // An empty or missing qualifier number is 0; a digit run beyond int range throws
        // NumberFormatException out of from().
        this.qualifier_number = m.group(5) == null || m.group(5).isEmpty() ? 0 : Integer.parseInt(m.group(5));
    }

    public static CubeMxVer from(final String version) {
        final Matcher m = FORMAT.matcher(version.trim());
        if (!m.matches())
            throw new IllegalArgumentException("Not a CubeMX version: " + version);
        return new CubeMxVer(version, m);
    }

    private int compareTo(final ICubeMxVer other) {
        // Other ICubeMxVer types are reparsed from fullVersion, which throws if that text is not
        // in this format.
        return ORDER.compare(this, other instanceof CubeMxVer ? (CubeMxVer) other : from(other.fullVersion()));
    }

    @Override
    public String fullVersion() {
        return full;
    }

    @Override
    public String shortVersion() {
        return major + "." + minor + "." + patch;
    }

    @Override
    public boolean isLessThan(final ICubeMxVer other) {
        return compareTo(other) < 0;
    }

    @Override
    public boolean isLessOrEqualThan(final ICubeMxVer other) {
        return compareTo(other) <= 0;
    }

    @Override
    public boolean isGreaterOrEqualThan(final ICubeMxVer other) {
        return compareTo(other) >= 0;
    }
}
