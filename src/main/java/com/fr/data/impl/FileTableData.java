/*
 * Base table data for file sources: it keeps the path in a configuration holder and validates it
 * on every read and write, while createDataModel returns null for subclasses to override.
 */
package com.fr.data.impl;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.data.AbstractParameterTableData;
import com.fr.general.data.DataModel;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;

import java.util.Locale;

public class FileTableData extends AbstractParameterTableData {

    public static final String FILE_PROTOCOL = "file://";
    protected Conf<String> filePath = Holders.simple("");

    @Override
    public DataModel createDataModel(Calculator calculator) {
        return null;
    }

    /**
     * 获取文件路径
     *
     * @return 文件路径
     */
    public String getFilePath() {
        // An invalid stored path, such as one put into the holder directly, is logged and read as
        // an empty string.
        if (isInvalidFilePath(filePath.get())) {
            FineLoggerFactory.getLogger().error(InterProviderFactory.getProvider().getLocText("Fine-Datasource_File_Table_Data_Path_Invalid"));
            return "";
        }
        return filePath.get();
    }

    /**
     * 设置文件路径
     *
     * @param filePath 文件路径
     */
    public void setFilePath(String filePath) {
        // An invalid path is logged and ignored, keeping the previous value.
        if (isInvalidFilePath(filePath)) {
            FineLoggerFactory.getLogger().error(InterProviderFactory.getProvider().getLocText("Fine-Datasource_File_Table_Data_Path_Invalid"));
            return;
        }

        this.filePath.set(filePath);
    }

    public static boolean isInvalidFilePath(String refe) {
        if (StringUtils.isBlank(refe)) {
            return true;
        }

        String check = refe.toLowerCase(Locale.ROOT);

        return check.indexOf(0) != -1
                || check.contains("../")
                || check.contains("..\\")
                || check.startsWith(FILE_PROTOCOL);
    }
}
