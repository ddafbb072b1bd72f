/*
 * Declares a fault-tolerance scene that identifies itself by a mark string, such as either
 * constant below, and supplies the processor that handles it.
 */
package com.fr.tolerance;

/**
 * 通用的容错处理接口
 */
public interface FaultToleranceScene {

    String DB_EXECUTE_QUERY_SCENE_MARK = "DB_EXECUTE_QUERY_SCENE";

    String DEFAULT_FAULT_TOLERANCE_SCENE_MARK = "DEFAULT_FAULT_TOLERANCE_SCENE";

    /**
     * @return 返回容错对象的标记
     */
    String mark();

    /**
     * 获取处理容错逻辑的 processor
     *
     * @return FaultToleranceProcess
     */
    FaultToleranceProcess getProcessor();
}
