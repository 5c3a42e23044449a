/*
 * Stand-in for Facebook's Sharer: only its Result, what a share screen answers on success.
 */
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
