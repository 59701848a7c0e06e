package com.taldalia.module_oaid;

/** One OAID helper of a given MSA SDK version. */
public interface IMiitHelper {
    String getOaid();
}
