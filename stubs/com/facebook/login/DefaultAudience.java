/*
 * Stand-in for Facebook's DefaultAudience.
 */
package com.facebook.login;

public enum DefaultAudience {
    FRIENDS
}
