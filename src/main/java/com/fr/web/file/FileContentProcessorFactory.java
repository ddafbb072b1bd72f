package com.fr.web.file;

import com.fr.general.IOUtils;
import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.fun.FileContentEditorProvider;
import com.fr.stable.plugin.ExtraClassManagerProvider;

import javax.servlet.http.HttpServletRequest;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;

/**
 * Lets the plugins' file content editors change a web resource before it is written.
 */
public class FileContentProcessorFactory {

    private static final FileContentProcessorFactory INSTANCE = new FileContentProcessorFactory();

    private FileContentProcessorFactory() {
    }

    public static FileContentProcessorFactory getInstance() {
        return INSTANCE;
    }

    /**
     * The content of the file as the editors that accept it leave it, each working on the text
     * the one before gave (read and written in UTF-8). With no editor installed the stream is
     * handed back unread.
     */
    public InputStream modify(InputStream input, String path, HttpServletRequest req) throws IOException {
        ExtraClassManagerProvider manager = PluginModule.getAgent(PluginModule.ExtraCore);
        if (manager == null) {
            return input;
        }
        Set<FileContentEditorProvider> editors = manager.getArray(FileContentEditorProvider.MARK_STRING);
        if (editors.isEmpty()) {
            return input;
        }
        String content = IOUtils.inputStream2String(input, "UTF-8");
        for (FileContentEditorProvider editor : editors) {
            RequestFileSource source = new RequestFileSource(path, content, req);
            if (editor.accept(source)) {
                content = editor.modify(source);
            }
        }
        return new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
    }
}
