/*
 * Stand-in for Google's GooglePlayServicesNotAvailableException.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
