package com.fr.log.message;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;
import java.util.Date;

/**
 * JPA static metamodel for AbstractMessage.
 */
@StaticMetamodel(AbstractMessage.class)
public abstract class AbstractMessage_ {
    public static volatile SingularAttribute<AbstractMessage, String> messageId;
    public static volatile SingularAttribute<AbstractMessage, Date> time;
}
