// Replacement for the Unity plug-in library's purchase model: parses the store's purchase data.
package com.stansassets.billing.models;

import org.json.JSONException;
import org.json.JSONObject;

public class AN_Purchase {
    private String m_itemType;
    private String m_productId;
    private String m_originalJson;
    private String m_signature;

    public AN_Purchase(String itemType, String purchaseData, String signature) throws JSONException {
        m_itemType = itemType;
        m_productId = new JSONObject(purchaseData).getString("productId");
        m_originalJson = purchaseData;
        m_signature = signature;
    }
}
