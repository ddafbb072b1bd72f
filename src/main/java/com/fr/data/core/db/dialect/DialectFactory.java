/*
 * Static facade that forwards every dialect request to the one DialectProvider held in a static
 * field. The static initializer loads a fixed implementation class by reflection and registers the
 * instance returned by its no-argument getInstance method. registerDialectProvider can replace
 * that provider later. Each lookup first calls checkProvider, directly or through
 * getDialectByClass, and that check throws while no provider is set.
 */
package com.fr.data.core.db.dialect;

import com.fr.general.GeneralUtils;
import com.fr.log.FineLoggerFactory;

import java.lang.reflect.Method;
import java.sql.Connection;

/**
 * Dialect的工厂类.
 */
public class DialectFactory {

	private static DialectProvider provider = null;

	static {
		String className = "com.fr.data.core.db.dialect.DialectProviderImpl";
		Class<?> clazz;
		try {
			clazz = Class.forName(className);
			Method m = clazz.getDeclaredMethod("getInstance");
			registerDialectProvider((DialectProvider) m.invoke(null));
		} catch (Throwable e) {
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
		}
	}

	public static Dialect getDialectByClass(Class<? extends Dialect> clazz) {
		checkProvider();
		return provider.getDialectByClass(clazz);
	}
	
	/**
	 * 生成方言
	 * @param clazz 方言类
	 * @return	方言对象
	 */
	public static Dialect generateDialect(Class<? extends Dialect> clazz) {
        return DialectFactory.getDialectByClass(clazz);
    }

	/**
	 *  通过名字取方言
	 * @param className 方言的名字
	 * @return  方言
	 */	
	public static Dialect getDialectByClassName(String className) {
		checkProvider();
		try{
			return DialectFactory.getDialectByClass(GeneralUtils.classForName(className));
		}catch(Throwable e){
			return provider.getDefaultDialect();
		}
	}

    private static void checkProvider(){
        if(provider == null){
	    	throw new RuntimeException("Dialect not Found!!! Please Use \"DialectFactory\" register a DialectProvider");
	    }
    }

    public static void registerDialectProvider(DialectProvider p){
        // A null argument is ignored and the current provider is kept; a non-null one replaces it.
        if(p != null){
            provider = p;
	        FineLoggerFactory.getLogger().info("DialectProvider:" + provider.getClass().getName() + " registered");
        }
    }

    public static Dialect getDefaultDialect(){
        checkProvider();
        return provider.getDefaultDialect();
    }

	/**
	 *  生成方言
	 * @param con  连接
	 * @return  返回方言
	 */
	public static Dialect generateDialect(Connection con) {
		checkProvider();
        return provider.generateDialect(con);
	}

	/**
	 * 通过名字加载一种方言
	 * @param className 方言类名
	 * @return 方言
	 */	
	public static Dialect getDialectByName(String className) {
		checkProvider();
        return provider.getDialectByName(className);
	}

	/**
	 * 尝试通过驱动生成方言
	 *
	 * @param driver
	 *            JDBC驱动类
	 * @return 方言对象
	 */
	public static Dialect try2GenerateDialectByDriver(String driver) {
        checkProvider();
		return provider.try2GenerateDialectByDriver(driver);
	}

	/**
	 * 生成方言
	 *
	 * @param con
	 *            联接
	 * @param driverName
	 *            JDBC驱动
	 * @return 方言对象
	 */
	public static Dialect generateDialect(Connection con, String driverName) {
        checkProvider();
        return provider.generateDialect(con, driverName);
	}
	
	/**
	 * 生成方言, fetchSize大于0时生成设置了fetchSize的新方言实例
	 *
	 * @param con
	 *            联接
	 * @param driverName
	 *            JDBC驱动
	 * @param fetchSize
	 *            fetchSize
	 * @return 方言对象
	 */
	public static Dialect generateDialect(Connection con, String driverName,
			int fetchSize) {
		Dialect dialect = generateDialect(con, driverName);
		// A fetchSize of zero or below returns the provider's dialect as is; 500, for example,
		// yields a new instance with fetch size 500.
		if (fetchSize > 0) {
			return regenerateDialect(dialect, fetchSize);
		}
		return dialect;
	}

	private static Dialect regenerateDialect(Dialect dialect, int fetchSize) {
		try {
			// The fetch size goes on a fresh instance made by the class's no-argument constructor,
			// so the object the provider returned is left unchanged. If instantiation fails, the
			// original comes back without the fetch size.
			dialect = (Dialect) dialect.getClass().newInstance();
		} catch (Exception e) {
			return dialect;
		}
		dialect.setFetchSize(fetchSize);
		return dialect;
	}
}
