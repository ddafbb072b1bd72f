package com.fr.data.impl;

/**
 * The settings of the SQL parameter screening that a cluster node takes from another.
 */
public interface EscapeSqlHelperProvider {

    void saveSelectedForbidWord(String[] forbidWords);

    void saveNewSelectedForbidWord(String forbidWord);

    void saveSelectedSpecialChar(String[] specChars);

    void saveNewSelectedSpecialChar(String specChar);

    void saveDelSelectedForbidWord(String[] forbidWords);

    void saveDelSelectedSpecialChar(String[] specChars);

    void saveForbidWordConfig(boolean useForbidWord);

    void saveEscapeSpecialCharConfig(boolean escapeSpecialChar);
}
