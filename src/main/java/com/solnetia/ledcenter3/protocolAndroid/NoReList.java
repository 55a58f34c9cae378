/*
 * Keeps an ArrayList free of duplicates by mirroring its elements in a HashSet: add appends only
 * when the set accepts the element, and remove and clear update the set so a removed element can
 * be added again.
 */
package com.solnetia.ledcenter3.protocolAndroid;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * List that ignores elements it already contains.
 */
class NoReList<E> extends ArrayList<E> {
    private Set<E> sets = new HashSet<>();

    @Override
    public boolean add(E e) {
        boolean isNew = sets.add(e);
        if(isNew){
            super.add(e);
        }
        return isNew ;
    }


    @Override
    public boolean remove(Object o) {
        sets.remove(o);
        return super.remove(o);
    }

    @Override
    public E remove(int index) {
        E e = super.remove(index);
        sets.remove(e);
        return e;
    }

    @Override
    public void clear() {
        sets.clear();
        super.clear();
    }
}
