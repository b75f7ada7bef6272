package com.ixrebex.xvideoplayer.api.model;

import com.google.gson.Gson;

/**
 * A request to the API server: RequestManager builds it per action and HttpRequestThread sends it.
 */
public class ApiRequest {
    private String actionId;
    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }
    /**
     * Only the data payload is serialised; code and actionId are not part of the output. A new
     * Gson is built on every call.
     */
    public String toJson()
    {
        Gson gson = new Gson();
        return gson.toJsonTree(getData()).toString();
    }
    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    private int code;
}
