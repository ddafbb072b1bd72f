package com.fr.plugin.manage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Resources and classes of all running plugins, looked up together.
 */
public interface PluginResourcePool {

    URL getResource(String name);

    InputStream getResourceAsStream(String name);

    Enumeration<URL> getResources(String name) throws IOException;

    ResourceBundle getBundle(String name, Locale locale);

    Class classForName(String className) throws ClassNotFoundException;
}
