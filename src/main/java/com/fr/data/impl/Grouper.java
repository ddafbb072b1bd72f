package com.fr.data.impl;

/**
 * Works out a group's value while the rows of a result are read: it is told each value of the
 * group, then finishes the group's result.
 */
public interface Grouper {

    void cal_when_traverse_result(GroupList groupList, Object value, int rowIndex);

    void cal_after_traverse_result(GroupList groupList);
}
