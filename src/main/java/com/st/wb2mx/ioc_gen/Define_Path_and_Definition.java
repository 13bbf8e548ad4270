package com.st.wb2mx.ioc_gen;

import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

/**
 * The XPath expressions of an xpath file: `path` selects the define elements of a Workbench
 * project, `name` and `value` are read relative to each of them.
 */
public class Define_Path_and_Definition {

    final String path;
    final String name;
    final String value;

    private Define_Path_and_Definition(final String path, final String name, final String value) {
        this.path = path;
        this.name = name;
        this.value = value;
    }

    public static Define_Path_and_Definition fromFile(final String file_xpath) throws IOException {
        final Properties prop = new Properties();
        try (FileReader reader = new FileReader(file_xpath)) {
            prop.load(reader);
        }
        return new Define_Path_and_Definition(prop.getProperty("path"), prop.getProperty("name"), prop.getProperty("value"));
    }
}
