package com.fr.interruption;

/**
 * Condition 的使用场景，一个使用场景对应一个 condition 接口
 */
public interface ConditionScene {

    /**
     * condition 标记，埋点的时候使用
     */
    String mark();

    /**
     * 该接口规定的这一类使用场景的创造者类型
     */
    <T extends ConditionBuilder> Class<T> getBuilderType();

    /**
     * 创造这一个工厂时应该存入的下标，不设置的话默认是0，
     * 特别指定的类型可以指定一个确定值
     */
    default int getIndex() {
        // Index into the builder array in Conditions. Scenes that share an index share one
        // builder.
        return 0;
    }
}
