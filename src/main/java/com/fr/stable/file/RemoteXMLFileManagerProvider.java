package com.fr.stable.file;

import com.fr.stable.xml.XMLable;

/**
 * A manager whose settings are kept as one XML file of the workspace.
 */
public interface RemoteXMLFileManagerProvider extends XMLable {

    /**
     * The name of the XML file.
     */
    String fileName();
}
