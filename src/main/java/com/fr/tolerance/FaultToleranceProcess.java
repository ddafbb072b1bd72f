package com.fr.tolerance;

import java.util.concurrent.Callable;

/**
 * Runs the calls of one fault tolerance scene in the scene's way, for example once more after a
 * failure.
 */
public interface FaultToleranceProcess {

    /**
     * Runs the call and answers its result; throws when the scene cannot mend its failure.
     */
    Object process(Callable<?> callable) throws Exception;
}
