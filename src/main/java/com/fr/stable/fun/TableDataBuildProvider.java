/*
 * Pairs a TableData attribute class with a build class T and creates T instances. matchPattern
 * receives a class name string as text rather than a Class object.
 */
package com.fr.stable.fun;

import com.fr.base.TableData;
import com.fr.stable.fun.mark.Mutable;

/**
 * 数据元信息和基本数据结构的生成类一对一的接口
 */
public interface TableDataBuildProvider<T extends TableData> extends Mutable {

    int CURRENT_LEVEL = 1;

    String MARK_STRING = "TableDataBuildProvider";

    /**
     * 此接口与getAttrClass互联
     * true 则使用getBuildClass生成基本数据结构
     * false 则使用DefaultTableData
     * @return 是否匹配
     */
    boolean matchPattern(String attrEntryClass);

    Class<? extends TableData> getAttrClass();

    Class<T> getBuildClass();

    T newInstance() throws Exception;
}
