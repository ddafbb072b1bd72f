package com.fr.general.exception;

/**
 * Thrown when a record type mark is registered a second time for another type text.
 */
public class DuplicatedTypeException extends RuntimeException {

    private static final long serialVersionUID = -1620237286386880137L;

    /**
     * @param newType      the text of the type being registered
     * @param existingType the text of the type already holding the mark
     */
    public DuplicatedTypeException(String newType, String existingType) {
        super("Type \"" + newType + "\" uses the mark of the registered type \"" + existingType + "\"");
    }
}
