/*
 * Singleton entry point that starts patch and subpackage downloads. Each patch download gets its
 * own manager that is not kept. The current subpackage manager is kept so that later status
 * changes and the finish callback can reach it.
 */
package com.obmelor.httprequest;

import android.content.Context;
import android.util.Log;

public class DownloadManager {
    public void Init(Context con)
    {
        context = con;
    }

    /**
     * Creates the shared instance on the first call; every later call returns that same object.
     */
    public static DownloadManager Instance(){
        if(null == _instance){
            _instance = new DownloadManager();
        }
        return _instance;
    }

    public void DownloadPatch(String urlStr,String fileName,String md5,int isMust)
    {
        DownloadPatchManager dm = new DownloadPatchManager(urlStr,fileName,md5,isMust);
        dm.Init();
        dm.Download();
    }
    public void DownloadSubpack(String urlStr,String fileName,String md5,int totalSize)
    {
        Log.d("Unity","=============java===DownloadSubpack:"+urlStr+"<>"+fileName+"<>"+md5+"<>"+totalSize);
        // Overwrites any earlier subpackage manager reference without clearing it, so only the
        // newest one receives ChangeStatus and Clear.
        subDownMgr = new DownloadSubpackageManager(urlStr,fileName,md5,totalSize);
        subDownMgr.Init();
        subDownMgr.Download();
    }
    public void DownloadSubpackChgStatus(String str)
    {
        // Does nothing when no subpackage download is active.
        if(null != subDownMgr) {
            subDownMgr.ChangeStatus(str);
        }
    }
    public void OnDownloadSubpackFinish()
    {
        Log.d("Unity","==================OnDownloadSubpackFinish==========1=");
        if(null != subDownMgr) {
            subDownMgr.Clear();
            // Dropping the reference turns later status changes into no-ops until the next
            // DownloadSubpack.
            subDownMgr = null;
        }
    }

    private Context context = null;
    private static DownloadManager _instance = null;
    private DownloadSubpackageManager subDownMgr = null;
}
