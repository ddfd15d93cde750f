/*
 * Callback interface with no methods of its own; it declares nothing.
 */
package com.ixlerel.android.auth;

public interface AuthTokenCallback {
}
