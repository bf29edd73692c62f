package org.cocos2dx.tools;

/**
 * Hands the answer to a permission request to C++: the request code and 1 (granted) or 0.
 */
public class LLPermHelp {
    public static native void cppPermissionResult(int aRequestCode, int aResult);
}
