package com.fr.data.impl;

import java.util.ArrayList;

/**
 * What a {@link Grouper} keeps of one group while the rows are read.
 */
public class GroupList extends ArrayList<Object> {

    private static final long serialVersionUID = 1L;
}
