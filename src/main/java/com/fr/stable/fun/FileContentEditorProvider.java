package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;
import com.fr.web.file.RequestFileGroup;
import com.fr.web.file.RequestFileSource;

/**
 * 对特定元素类型进行操作的
 */
public interface FileContentEditorProvider extends Mutable {

    String MARK_STRING = "FileContentEditorProvider";

    int CURRENT_LEVEL = 1;

    /**
     * 请求文件内容和内容类型是否符
     * @param source RequestFileSource
     * @return 是否符合
     */
    boolean accept(RequestFileSource source);

    /**
     * 修改文件内容
     * @param requestSource requestFileSource
     * @return 修改后的文件内容
     */
    String modify(RequestFileSource requestSource);

    /**
     * 请求文件及其子文件和内容类型是否符
     */
    boolean accept(RequestFileGroup requestFileGroup);

    /**
     * 修改文件内容
     */
    String compose(RequestFileGroup requestFileGroup, String string);
}
