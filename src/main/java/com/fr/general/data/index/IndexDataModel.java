package com.fr.general.data.index;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

/**
 * A data model over another one, with indexes on some of its columns.
 */
public interface IndexDataModel extends DataModel {

    void setDataModel(DataModel dataModel);

    /**
     * @return the rows whose value in the column matches the key, in ascending order
     */
    int[] getAllRowByKey(Object key, int columnIndex) throws TableDataException;
}
