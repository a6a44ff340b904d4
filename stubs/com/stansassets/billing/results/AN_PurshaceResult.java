// Replacement for the Unity plug-in library's purchase result: a purchase, or an error code and message.
package com.stansassets.billing.results;

import com.stansassets.billing.models.AN_Purchase;

public class AN_PurshaceResult {
    private AN_Purchase m_purchase;
    private int m_code;
    private String m_message;

    public AN_PurshaceResult(AN_Purchase purchase) {
        m_purchase = purchase;
    }

    public AN_PurshaceResult(int code, String message) {
        m_code = code;
        m_message = message;
    }
}
