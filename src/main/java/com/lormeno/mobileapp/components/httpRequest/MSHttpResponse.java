package com.lormeno.mobileapp.components.httpRequest;

/**
 * Status code and body text of one request; respCode is -1 when no connection was made.
 */
public class MSHttpResponse {
    public int respCode;
    public String bodyText;

    public MSHttpResponse(int respCode, String bodyText) {
        this.respCode = respCode;
        this.bodyText = bodyText;
    }
}
