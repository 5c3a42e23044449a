/*
 * Stand-in for Facebook's GraphResponse. The stand-in GraphRequest passes its answer to the
 * callback directly, so nothing more is carried here.
 */
package com.facebook;

public class GraphResponse {
}
