/*
 * Public static, non-final app ID string that any code may reassign.
 */
package lucky.music.player.mp3.trending.ads;

public class AppIdConfig {
    public static String appId = "YOUR_APP_ID";
}
