package com.sy.perfermence.utils;

/** The image and stack names that go out with the next performance sample. */
public final class NameRegistry {
    private static NameRegistry instance;

    public String imageName = "";
    public String relativeName = "";

    public static synchronized NameRegistry getInstance() {
        if (instance == null) {
            instance = new NameRegistry();
        }
        return instance;
    }
}
