package com.fr.web.print;

import com.fr.stable.print.PrintContextProvider;

/**
 * The print options of a session; a new session has the defaults.
 */
public class PrintContext implements PrintContextProvider {
}
