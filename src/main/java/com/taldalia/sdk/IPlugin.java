/*
 * Base of all plug-ins; callers ask it whether a named method is supported.
 */
package com.taldalia.sdk;

public interface IPlugin {
    boolean isSupportMethod(String methodName);
}
