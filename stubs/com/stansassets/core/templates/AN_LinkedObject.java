// Replacement for the Unity plug-in library's linked object: stores the object in AN_HashStorage
// and holds its key for Unity.
package com.stansassets.core.templates;

import com.stansassets.core.utility.AN_HashStorage;

public class AN_LinkedObject {
    private int m_hashCode;

    public AN_LinkedObject(Object object) {
        m_hashCode = AN_HashStorage.add(object);
    }
}
