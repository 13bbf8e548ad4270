package com.st.utils;

import java.util.Map;
import java.util.TreeMap;

public class DataSetUpdater {

    /**
     * The data set listed as MotorControl parameters: the entries whose key and value are both
     * set, sorted by key.
     */
    public static Map<String, Object> update(final Map<String, Object> data_model) {
        final Map<String, Object> data_set = new TreeMap<>();
        data_model.forEach((key, value) -> {
            if (key != null && value != null)
                data_set.put(key, value);
        });
        return data_set;
    }
}
