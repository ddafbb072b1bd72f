package com.fr.stable.fun.impl;

import com.fr.stable.fun.Service;

/**
 * A service that answers without a session, such as the error page.
 */
public abstract class NoSessionIDService implements Service {
}
