package com.galtalor.homecontrol.api.bean;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

/**
 * Envelope of every API answer: { "status": "OK", "payload": { .. } }. Lists come as
 * payload.items, which ApiUtils.parsePayloadItems reads.
 */
public class BaseResponse {

    @Expose
    private String status;
    @Expose
    private JsonObject payload;

    /**
     * Exact, case-sensitive match: only "OK" counts as a success.
     */
    public boolean isOk() {
        return "OK".equals(status);
    }

    public JsonObject getPayload() {
        return payload;
    }
}
