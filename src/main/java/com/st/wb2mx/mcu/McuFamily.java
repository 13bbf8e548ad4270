package com.st.wb2mx.mcu;

import io.vavr.Tuple;
import io.vavr.Tuple3;
import io.vavr.control.Option;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class McuFamily {

    private static final Pattern MCU_NAME = Pattern.compile("STM32([A-Z]\\d)(\\w{0,2})(.*)", Pattern.CASE_INSENSITIVE);

    /**
     * Splits an MCU type into family, line and the rest: "STM32F446RETx" gives ("F4", "46", "RETx").
     * None for a name that is not STM32 followed by a family letter and digit.
     */
    public static Option<Tuple3<String, String, String>> mcuFamily(final String mcuType) {
        final Matcher m = MCU_NAME.matcher(mcuType);
        return Option.when(m.matches(), () -> Tuple.of(m.group(1), m.group(2), m.group(3)));
    }
}
