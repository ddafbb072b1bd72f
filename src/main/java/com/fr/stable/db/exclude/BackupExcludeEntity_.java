/*
 * JPA static metamodel for BackupExcludeEntity; the persistence provider fills the value
 * attribute, which type-safe criteria queries use.
 */
package com.fr.stable.db.exclude;

import com.fr.stable.db.entity.BaseEntity_;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * 注意字段名修改, metamodel field name 同步修改
 */
@StaticMetamodel(BackupExcludeEntity.class)
public abstract class BackupExcludeEntity_ extends BaseEntity_{
	public static volatile SingularAttribute<BackupExcludeEntity, String> value;
}
