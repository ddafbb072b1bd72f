package com.fr.stable.fun;

import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.fun.mark.Immutable;
import com.fr.stable.script.CalculatorKey;

/**
 * 数据源缓存处理器
 */
public interface DataSourcePoolProcessor extends Immutable {

     /**
      * This key is built from this interface's class name, so renaming or moving the interface
      * changes the key.
      */
     CalculatorKey KEY = CalculatorKey.createKey(DataSourcePoolProcessor.class.getName());

    String MARK_STRING = "DataSourcePoolProcessor";

    /**
     * 对并发请求同一个数据缓存的情况进行处理
     * @param calculator  计算器
     * @param asyn        是否异步加载
     */
    void parallelLoad(Calculator calculator, boolean asyn);

    /**
     * 对从配置中加载的数据集并发请求进行处理
     * @param calculator  计算器
     * @param asyn        是否异步加载
     * @param dataSetName 数据集名
     */
    void parallelLoad(Calculator calculator, boolean asyn, String dataSetName);

    /**
     * 等待配置中平行加载数据集加载完毕并获取
     * @param calculator  计算器
     * @param dataSetName 数据集名
     */
    DataModel getLoadedDataModel(Calculator calculator, String dataSetName);

    /**
     * 清空数据并对线程池进行关闭处理
     */
    void clear();
}
