// Stand-in for Glide 3's StringSignature under its renamed name: is the real one.
package com.b.a.i;

import com.bumptech.glide.signature.StringSignature;

public class c_2 extends StringSignature {
    public c_2(String signature) {
        super(signature);
    }
}
