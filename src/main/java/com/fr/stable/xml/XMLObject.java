package com.fr.stable.xml;

/**
 * A reader callback that carries a result: subclasses set {@link #obj} in readXML and the caller
 * takes it from {@link #getObject()}.
 */
public abstract class XMLObject implements XMLReadable {

    protected Object obj;

    public XMLObject() {
    }

    public XMLObject(Object obj) {
        this.obj = obj;
    }

    public Object getObject() {
        return obj;
    }
}
