package com.fr.workspace.pool;

/**
 * A workspace service to register: its type (an interface), its implementation and how it may run.
 */
public class WorkRPCRegister<T> {

    private final WorkRPCType type;
    private final Class<T> clazz;
    private final T object;

    private WorkRPCRegister(WorkRPCType type, Class<T> clazz, T object) {
        this.type = type;
        this.clazz = clazz;
        this.object = object;
    }

    public static <T> WorkRPCRegister<T> wrap(WorkRPCType type, Class<T> clazz, T object) {
        return new WorkRPCRegister<T>(type, clazz, object);
    }

    /**
     * A service that runs only where it is registered ({@link WorkRPCType#Remote}).
     */
    public static <T> WorkRPCRegister<T> wrap(Class<T> clazz, T object) {
        return wrap(WorkRPCType.Remote, clazz, object);
    }

    public WorkRPCType getType() {
        return type;
    }

    public Class<T> getClazz() {
        return clazz;
    }

    public T getObject() {
        return object;
    }
}
