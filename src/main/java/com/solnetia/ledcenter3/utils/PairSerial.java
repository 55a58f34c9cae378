package com.solnetia.ledcenter3.utils;

import java.io.Serializable;

/**
 * A pair that can go into a Bundle with putSerializable (android.util.Pair cannot). Both members
 * must be Serializable themselves when the pair is written.
 */
public class PairSerial<F, S> implements Serializable {
    public final F first;
    public final S second;

    public PairSerial(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
