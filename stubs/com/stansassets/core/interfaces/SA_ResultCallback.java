// Replacement for the Unity plug-in library's result callback.
package com.stansassets.core.interfaces;

public interface SA_ResultCallback<T> {
    void OnResult(T result);
}
