package com.fr.data.dao;

/**
 * Maps objects to the rows of a table. A plugin adds one under the tag "ObjectTableMapper".
 */
public interface ObjectTableMapper {
}
