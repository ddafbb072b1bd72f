package com.fr.general.act;

import com.fr.common.annotations.Open;
import com.fr.stable.xml.XMLable;

/**
 * The border of a widget or a layout, kept in XML.
 */
@Open
public interface BorderPacker extends BorderStylePacker, XMLable {
}
