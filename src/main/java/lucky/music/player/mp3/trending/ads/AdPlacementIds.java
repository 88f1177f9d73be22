/*
 * Public static, non-final placement ID strings that any code may reassign.
 */
package lucky.music.player.mp3.trending.ads;

/**
 * 广告位ID
 */
public class AdPlacementIds {
    public static String placementIdFirst = "YOUR_PLACEMENT_ID_1";
    public static String placementIdSecond = "YOUR_PLACEMENT_ID_2";
}
