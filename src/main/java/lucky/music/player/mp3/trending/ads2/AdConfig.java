/*
 * Holds one ad slot's settings: an on/off flag, an interval and an optional show time. Gson fills
 * it from JSON in AdConfigReader, which also builds fallback instances with these constructors.
 */
package lucky.music.player.mp3.trending.ads2;

public class AdConfig {

    private boolean enable;
    private long interval;
    /**
     * Stays 0 when the two-argument constructor is used.
     */
    private long showTime;
    public AdConfig(boolean enable, long interval) {
        this.enable = enable;
        this.interval = interval;
    }

    public AdConfig(boolean enable, long interval, long showTime) {
        this.enable = enable;
        this.interval = interval;
        this.showTime = showTime;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public long getInterval() {
        return interval;
    }

    public long getShowTime() {
        return showTime;
    }
}
