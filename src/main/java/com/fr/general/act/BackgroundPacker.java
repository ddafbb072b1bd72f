package com.fr.general.act;

import com.fr.common.annotations.Open;
import com.fr.general.Background;

/**
 * Something with a background.
 */
@Open
public interface BackgroundPacker {

    Background getBackground();

    void setBackground(Background background);
}
