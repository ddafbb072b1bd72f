package com.fr.stable.file;

/**
 * Manages one settings file kept as XML. A plugin adds one under the tag "XMLFileManagerProvider".
 */
public interface XMLFileManagerProvider {
}
