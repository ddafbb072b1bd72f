/*
 * Registry that maps each ConditionScene to a ConditionBuilder by the scene's index and hands out
 * conditions from it. get fills an empty slot once, through the builder type's no-argument
 * constructor, caches that builder, and calls create on it for every request. register puts a
 * given builder in the slot and remove clears it. Scenes that report the same index share one
 * slot, so by default they all use slot 0.
 */
package com.fr.interruption;

/**
 * conditions 是condition的集合
 *
 * 用于动态条件的生成,一般接口的condition 都是要根据条件判断生成的. 这种动态的condition则需要使用这里提供的构造者接口
 * <p>
 */
public class Conditions {

    /**
     * Grows by doubling in ensureCapacity; a slot's position is the scene's getIndex value.
     */
    private static ConditionBuilder[] builders = new ConditionBuilder[64];

    /**
     * 指定的构造者接口构建出一个condition, 其作用域是当前这一项调用，因为Condition的metric相对于单次作用
     *
     * @param scene Condition类型，场景
     */
    public static <T> Condition<T> get(ConditionScene scene) {
        ensureCapacity(scene.getIndex());
        ConditionBuilder builder = builders[scene.getIndex()];
        if (builder == null) {
            synchronized (Conditions.class) {
                // Read again under the lock so only one thread instantiates and stores the
                // builder.
                builder = builders[scene.getIndex()];
                if (builder == null) {
                    Class<? extends ConditionBuilder> builderType = scene.getBuilderType();
                    try {
                        builder = builderType.newInstance();
                        builders[scene.getIndex()] = builder;
                    } catch (InstantiationException e) {
                        // Reflection failures become unchecked exceptions that name the builder
                        // type.
                        throw new RuntimeException(builderType.getName() + " should have a default constructor method!");
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(builderType.getName() + " should have a public constructor method!");
                    }
                }
            }
        }
        return builder.create();
    }

    /**
     * 自由指定构造者的注册是为了实现key-value传入数据，然后拿到想要的condition的功能
     *
     * @param scene join point
     * @param builder 构造者
     */
    public static void register(ConditionScene scene, ConditionBuilder builder) {
        ensureCapacity(scene.getIndex());
        // Replaces any builder already in the slot, including one that get created lazily.
        builders[scene.getIndex()] = builder;
    }

    /**
     * 注册时可调整容量
     */
    private static void ensureCapacity(int index) {
        if (index >= builders.length) {
            synchronized (Conditions.class) {
                int capacity = builders.length;
                // Doubles until the index fits; with 64 slots, index 200 grows the array to 128
                // and then to 256.
                while (index >= capacity) {
                    ConditionBuilder[] newBuilders = new ConditionBuilder[capacity*2];
                    System.arraycopy(builders, 0, newBuilders, 0, capacity);
                    builders = newBuilders;
                    capacity *= 2;
                }
            }
        }
    }

    /**
     * 取消构造者
     *
     * @param scene Condition类型，场景
     */
    public static void remove(ConditionScene scene) {
        if (scene.getIndex() >= builders.length) {
            return;
        }
        // A later get on this scene builds a fresh builder from getBuilderType again.
        builders[scene.getIndex()] = null;
    }

}
