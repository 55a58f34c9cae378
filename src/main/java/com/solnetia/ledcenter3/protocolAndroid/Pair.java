package com.solnetia.ledcenter3.protocolAndroid;

/**
 * Two values kept together, used for a window and its item list when a program file is built.
 */
class Pair<F, S> {

    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
