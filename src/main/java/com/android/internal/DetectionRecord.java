/*
 * Plain data holder for one detection entry with seven string fields, each null until it is
 * assigned.
 */
package com.android.internal;

/** 一条检测记录，上报时序列化为 AAA..GGG。 */
public final class DetectionRecord {
    public String AbstractBase;
    public String AbstractCore;
    public String AbstractData;
    public String AbstractHandler;
    public String AbstractHelper;
    public String AbstractManager;
    public String AbstractService;
}
