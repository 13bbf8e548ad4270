/*
 * Pairs each driver id with a display label.
 */
package com.st.wb2mx.gen.mxEnvInfo;

import io.vavr.collection.List;

/**
 * The driver layers that a generated project can use.
 */
public enum TargetDriver {
    HAL("HAL", "HAL (Hardware Abstraction Layer)"),
    LL("LL", "LL (Low Layer)");

    private final String id;
    private final String label;

    TargetDriver(final String id, final String label) {
        this.id = id;
        this.label = label;
    }

    /**
     * Exact, case-sensitive id match: "LL" gives "LL (Low Layer)", while "ll" or null gives
     * orElse.
     */
    public static String getLabelOrElse(final String id, final String orElse) {
        return List.of(values()).find(d -> d.id.equals(id)).map(d -> d.label).getOrElse(orElse);
    }
}
