/*
 * Mutable holder for one logcat line split into its index, level, pid/tid text, time and message
 * content, each set and read through plain bean accessors.
 */
package xcrash.obf;

/** One parsed logcat line. */
public class LogLine {

    /**
     * 0 until setIndex is called; the string fields stay null until set.
     */
    private int index;
    private String level;
    private String pidTid;
    private String time;
    private String content;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPidTid() {
        return pidTid;
    }

    public void setPidTid(String pidTid) {
        this.pidTid = pidTid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
