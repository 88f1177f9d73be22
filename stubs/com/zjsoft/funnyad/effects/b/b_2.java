// Stand-in for the ad SDK's particle. Part of the funny ad, which never fills, so it is never
// drawn and carries nothing.
package com.zjsoft.funnyad.effects.b;

public class b_2 {
}
