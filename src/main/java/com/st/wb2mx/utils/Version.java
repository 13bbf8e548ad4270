/*
 * Reads build metadata once from a version.properties resource on the classpath, caches it, and
 * serves single values plus two formatted banners. Every getter goes through the lazy loader, so
 * whichever is called first triggers the read.
 */
package com.st.wb2mx.utils;

import com.st.Main;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Version
{
    /**
     * Stays null until the first lookup, then holds the loaded properties, which may be empty.
     */
    private static Properties _properties = null;
    
    public static Properties getVersionProperties()
    {
        if ( _properties == null )
        {
            Properties props = new Properties();
            
            try ( InputStream in = Main.class.getClassLoader().getResourceAsStream("version.properties") ) {
                // A missing resource gives null here, so the properties stay empty and each getter
                // returns its default.
                if ( in != null )
                    props.load(in);
            }
            catch ( IOException ioe ) {
                // an unreadable or absent file leaves the properties empty
            }
            
            // Cached even when loading failed, so later calls reuse it rather than retrying the
            // read.
            _properties = props;
        }
        
        return _properties;
    }
    
    public static String getVerboseAppVersion()
    {
        try {
            StringBuffer msg = new StringBuffer();
            msg.append("WB_to_Mx version \""+getAppVersion()+"\"\n");
            msg.append("WB_to_Mx.template version \""+getTemplateVersion()+"\"\n");
            msg.append("Copyright (c) 2019 Example Corp. All rights reserved.");
            return msg.toString();
        }
        catch ( NullPointerException npe ) {
        }
        return "";
    }
    
    public static String getShortAppVersion()
    {
        try {
            StringBuffer msg = new StringBuffer();
            msg.append("WB_to_Mx ver-");
            msg.append(getAppVersion());
            msg.append(".template-");
            msg.append(getTemplateVersion());
            msg.append("\nCopyright (c) 2019 Example Corp. All rights reserved.");
            return msg.toString();
        }
        catch ( NullPointerException npe ) {
        }
        return "";
    }
    
    public static String getAppVersion()
    {
        return getVersionProperties().getProperty("version", "unknown");
    }
    
    public static String getTemplateVersion()
    {
        return getVersionProperties().getProperty("template-version", "unknown");
    }
    
    public static String getFirmwareVersion()
    {
        // Defaults to an empty string, unlike the other two getters, which default to "unknown".
        return getVersionProperties().getProperty("firmware-version", "");
    }
}
