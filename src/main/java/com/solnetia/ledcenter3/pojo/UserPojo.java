/*
 * Declares an empty user class with no fields or methods.
 */
package com.solnetia.ledcenter3.pojo;

public class UserPojo {
}
