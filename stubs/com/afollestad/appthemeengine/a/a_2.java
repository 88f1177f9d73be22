// Stand-in for the theme engine's activity theme customizer: the activity names its style resource.
package com.afollestad.appthemeengine.a;

public interface a_2 {
    /** The style resource the activity is themed with before its views are made. */
    int b();
}
