package com.android.internal;

/** AlgorithmHelper 的登记。 */
public final class ApplicationService {

    private static final ApplicationService instance = new ApplicationService();

    public volatile AlgorithmHelper helper;

    public static ApplicationService AbstractBase() {
        return instance;
    }

    public void AbstractBase(AlgorithmHelper helper) {
        this.helper = helper;
    }
}
