// Stand-in for the ad SDK's load error; the stand-in SDK never fills, so this always says "no ad".
package com.zjsoft.baseadlib.a;

public class b_2 {
    private final String message;

    public b_2(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
