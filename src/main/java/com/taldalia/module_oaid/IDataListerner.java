package com.taldalia.module_oaid;

/** Receives the text a background request produced (certificate content, report reply). */
public interface IDataListerner {
    void callBackData(String data);
}
