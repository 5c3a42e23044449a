/*
 * Stand-in for Google's GooglePlayServicesRepairableException.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
