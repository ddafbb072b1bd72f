package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

/**
 * Maps class names written by older versions (since moved to other packages) to the current
 * ones, so old files still read.
 */
public interface TransferPackageProvider extends Mutable {

    /**
     * Whether this provider knows the class name.
     */
    boolean accept(String className);

    /**
     * The current name of an accepted class name.
     */
    String transfer(String className);
}
