/*
 * Mutable bean for one thread of a crash report: its name, pid and tid as strings, and its stack
 * lines as an array.
 */
package xcrash.obf;

/** One thread's stack in a formatted crash: name, pid, tid and its lines. */
public class StackInfo {

    private String name;
    private String pid;
    private String tid;
    /**
     * Null until setLines is called.
     */
    private String[] lines;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    /**
     * Returns the stored array itself, so changes to its elements show in this object.
     */
    public String[] getLines() {
        return lines;
    }

    public void setLines(String[] lines) {
        this.lines = lines;
    }
}
