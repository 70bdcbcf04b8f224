/*
 * Groups annotations into a layer whose item list can itself hold layers, forming a tree.
 */
package com.ixleza.annotate;

import java.util.ArrayList;

/**
 * A layer: an annotation that holds other annotations, layers among them.
 */
public class LayerData extends AnnotationData {
    private ArrayList<AnnotationData> items = new ArrayList<AnnotationData>();

    public ArrayList<AnnotationData> getItems() {
        return items;
    }

    public void setItems(ArrayList<AnnotationData> items) {
        this.items = items;
    }

    @Override
    public LayerData clone() {
        LayerData clone = (LayerData) super.clone();
        // A fresh list of cloned items makes the copy deep, recursing through nested layers
        // through each item's own clone.
        clone.items = new ArrayList<AnnotationData>();
        for (AnnotationData item : items)
            clone.items.add(item.clone());
        return clone;
    }
}
