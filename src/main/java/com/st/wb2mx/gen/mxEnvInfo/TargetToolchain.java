/*
 * Pairs each toolchain id with a display label.
 */
package com.st.wb2mx.gen.mxEnvInfo;

import io.vavr.collection.List;

/**
 * The toolchains that CubeMX writes as ProjectManager.TargetToolchain.
 */
public enum TargetToolchain {
    EWARM("EWARM", "IAR Embedded Workbench"),
    /**
     * The id differs from the constant name, so lookups must use id rather than name().
     */
    MDK_ARM_V5("MDK-ARM V5", "Keil MDK-ARM V5"),
    TRUESTUDIO("TrueSTUDIO", "Atollic TrueSTUDIO"),
    SW4STM32("SW4STM32", "System Workbench for STM32"),
    STM32CUBEIDE("STM32CubeIDE", "STM32CubeIDE"),
    MAKEFILE("Makefile", "Makefile");

    private final String id;
    private final String label;

    TargetToolchain(final String id, final String label) {
        this.id = id;
        this.label = label;
    }

    /**
     * Exact id match, e.g. "MDK-ARM V5" gives "Keil MDK-ARM V5"; unknown or null ids give orElse.
     */
    public static String getLabelOrElse(final String id, final String orElse) {
        return List.of(values()).find(t -> t.id.equals(id)).map(t -> t.label).getOrElse(orElse);
    }
}
