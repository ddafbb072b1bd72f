/*
 * Exception for table data failures whose message is passed through StringUtils.perfectStart with
 * a prefix. The one-argument and cause forms use the localized table-data text plus a newline, and
 * the others take the caller's prefix.
 */
package com.fr.general.data;

import com.fr.locale.InterProviderFactory;
import com.fr.stable.StringUtils;

public class TableDataException extends Exception {
    private static final long serialVersionUID = -5808024281218132100L;

    public TableDataException(String msg) {
        // The localized prefix is looked up through InterProviderFactory each time one is built,
        // so a provider must already be registered there.
        super(StringUtils.perfectStart(msg, InterProviderFactory.getProvider().getLocText("Fine-Engine_Report_NS_Exception_Td") + "\n"));
    }

    public TableDataException(String msg, String exceptionPrefix) {
        super(StringUtils.perfectStart(msg, exceptionPrefix));
    }

    public TableDataException(String msg, Throwable cause) {
        super(StringUtils.perfectStart(msg, InterProviderFactory.getProvider().getLocText("Fine-Engine_Report_NS_Exception_Td") + "\n"), cause);
    }

    public TableDataException(String msg, Throwable cause, String exceptionPrefix) {
        super(StringUtils.perfectStart(msg, exceptionPrefix), cause);
    }

}
