/*
 * JPA static metamodel for FocusPoint, listing its mapped attributes for type-checked criteria
 * queries. The persistence provider assigns these fields at startup, and shared message attributes
 * are inherited from AbstractMessage_.
 */
package com.fr.intelli.record;

import com.fr.log.message.AbstractMessage_;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(FocusPoint.class)
public abstract class FocusPoint_  extends AbstractMessage_ {
    public static volatile SingularAttribute<FocusPoint, String> ip;
    public static volatile SingularAttribute<FocusPoint, String> id;
    public static volatile SingularAttribute<FocusPoint, String> text;
    public static volatile SingularAttribute<FocusPoint, Integer> source;
    public static volatile SingularAttribute<FocusPoint, String> title;
    public static volatile SingularAttribute<FocusPoint, String> body;
    public static volatile SingularAttribute<FocusPoint, String> username;
}
