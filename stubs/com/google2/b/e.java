// Stand-in for Gson under the renamed name the code calls; hands on to com.google.gson.Gson.
package com.google2.b;

import com.google.gson.Gson;

public final class e {
    private final Gson gson = new Gson();

    /** fromJson */
    public <T> T a(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
