/*
 * JPA static metamodel for ConsumePoint: each public static attribute names one mapped field, so
 * criteria queries can refer to it with type checking. The persistence provider fills these fields
 * in at startup, and nothing here assigns them. Attributes common to all messages are inherited
 * from AbstractMessage_. Integer and Long stand for the primitive int and long fields.
 */
package com.fr.intelli.record;

import com.fr.log.message.AbstractMessage_;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ConsumePoint.class)
public abstract class ConsumePoint_ extends AbstractMessage_{
    public static volatile SingularAttribute<ConsumePoint, Long> memory;
    public static volatile SingularAttribute<ConsumePoint, String> ip;
    public static volatile SingularAttribute<ConsumePoint, Long> finish;
    public static volatile SingularAttribute<ConsumePoint, Long> consume;
    public static volatile SingularAttribute<ConsumePoint, String> comment;
    public static volatile SingularAttribute<ConsumePoint, String> id;
    public static volatile SingularAttribute<ConsumePoint, Integer> source;
    public static volatile SingularAttribute<ConsumePoint, String> text;
    public static volatile SingularAttribute<ConsumePoint, String> title;
    public static volatile SingularAttribute<ConsumePoint, String> type;
    public static volatile SingularAttribute<ConsumePoint, String> body;
    public static volatile SingularAttribute<ConsumePoint, String> username;
}
