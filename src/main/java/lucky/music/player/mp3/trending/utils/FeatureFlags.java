/*
 * One process-wide mutable flag that starts false and is not saved between runs.
 */
package lucky.music.player.mp3.trending.utils;

/** Switches for hidden features; enabled turns on the debug screen once unlocked. */
public class FeatureFlags {
    public static boolean enabled = false;
}
