package org.jpedal.external;

/**
 * holds the objects of the viewer by their type ids
 */
public interface ObjectStore {

    /**
     * Objects are stored and fetched by the same int type id.
     */
    Object getObject(int type);

    void setObject(Object object, int type);
}
