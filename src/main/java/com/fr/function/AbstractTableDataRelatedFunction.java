/*
 * Template for formula functions that compute over a data model: run validates the arguments,
 * builds a model from them, delegates to the two-argument run and may release the model
 * afterwards. Subclasses supply all three steps.
 */
package com.fr.function;

import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.general.data.DataModel;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;

public abstract class AbstractTableDataRelatedFunction extends AbstractFunction {
    public Object run(Object[] args) {
        // Invalid arguments return ERROR_NAME before any model is generated.
        if (!this.validateArgs(args)) {
            return Primitive.ERROR_NAME;
        } else {
            // 没有共享数据集时，用完需自行释放数据模型
            boolean needRelease = !SynchronizedLiveDataModelUtils.liveDataModel4ShareExists(getCalculatorProvider());
            DataModel dataModel = generateDataModel(args);
            Object result;
            try {
                result = this.run(args, dataModel);
            } finally {
                // Runs in finally, so the model is freed even when the subclass run throws; a
                // failure while releasing is only logged.
                if (needRelease && dataModel != null) {
                    try {
                        dataModel.release();
                    } catch (Exception e) {
                        this.log(e.getMessage(), e);
                    }
                }
            }

            return result;
        }
    }

    public abstract DataModel generateDataModel(Object[] args);

    public abstract boolean validateArgs(Object[] args);

    public abstract Object run(Object[] args, DataModel dataModel);
}
