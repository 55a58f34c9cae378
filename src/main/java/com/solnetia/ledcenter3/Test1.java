/*
 * Holds only an empty package-private method that does nothing.
 */
package com.solnetia.ledcenter3;

public class Test1 {

    void testAdmin() {
    }
}
