/*
 * Defines a callback with one hook for an error outcome and one for a completed outcome.
 */
package com.brasavex.asracoags;

public interface KProgressHudCallback
{
    void onError();
    void onDone();
}
