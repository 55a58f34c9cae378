/*
 * Creates an LMServerConn, keeps no use of it, and prints 38.
 */
package com.solnetia.ledcenter3.protocolAndroid;

public class test1 {
    public static void main(String[] args) {
        LMServerConn serverConn = new LMServerConn();
        System.out.println(38);
    }
}
