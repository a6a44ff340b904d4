// Replacement for the Unity plug-in library's callback to Unity, which Unity implements: gets a result as JSON.
package com.stansassets.core.interfaces;

public interface AN_CallbackJsonHandler {
    void OnResult(String json);
}
