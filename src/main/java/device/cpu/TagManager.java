package device.cpu;

import java.util.ArrayList;

/** Tags that go out with the next performance sample. */
public final class TagManager {
    private static TagManager instance;

    public final ArrayList tags = new ArrayList();

    public static synchronized TagManager getInstance() {
        if (instance == null) {
            instance = new TagManager();
        }
        return instance;
    }

    public void clearTags() {
        tags.clear();
    }
}
