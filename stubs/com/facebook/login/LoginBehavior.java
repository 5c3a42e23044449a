/*
 * Stand-in for Facebook's LoginBehavior.
 */
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
