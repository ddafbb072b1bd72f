package com.fr.general.act;

import com.fr.common.annotations.Open;

/**
 * Something placed by a position code (such as the alignment of a title).
 */
@Open
public interface PositionPacker {

    int getPosition();

    void setPosition(int position);
}
