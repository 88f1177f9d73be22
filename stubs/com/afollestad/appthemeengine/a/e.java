// Stand-in for the theme engine's status bar customizer: the activity overrides the key's bar values.
package com.afollestad.appthemeengine.a;

public interface e {
    /** Light status bar mode: 0 off, 1 on, 2 decided from the status bar colour. */
    int q_();

    /** Status bar colour. */
    int c();
}
