/*
 * Front door for error logging: init stores the context, configures the web environment, registers
 * a state listener and starts InitManager, and reportLog routes each log by InitManager's state.
 * While initialization runs, logs are queued (newest 100 kept) and replayed through
 * dispatchReportLog when the listener hears success, or discarded on failure. dispatchReportLog
 * filters a log, appends extra parameters stored per normalized URL by setExpandParamsMsg, parses
 * errorMessage as JSON and hands zero, one or two records to ReportManager. Stored extras for a
 * URL are removed once its dispatch gets past the filters, so each setting rides along with the
 * next such report.
 */
package com.sy.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sy.log.common.EnvironmentNum;
import com.sy.log.common.LogLevel;
import com.sy.log.common.SceneLevel;
import com.sy.log.manager.AccountManager;
import com.sy.log.manager.ContextManager;
import com.sy.log.manager.InitManager;
import com.sy.log.manager.PackagerManager;
import com.sy.log.manager.ReportManager;
import com.sy.log.manager.ScenarioManager;
import com.sy.log.net.HttpWebApi;
import com.sy.log.utils.NetWorkUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public class SyLogManager {
  private String TAG = "SyLog";
  private static volatile SyLogManager instance;
  /**
   * Registered with InitManager at most once; volatile so the unlocked check in
   * registerInitStateListener sees a fully assigned listener.
   */
  private volatile InitManager.InitStateListener initStateListener;
  /**
   * Queue cap: when the 101st item is added, cacheReportItem polls the oldest one away.
   */
  private static final int MAX_PENDING_REPORT_SIZE = 100;

  private SyLogManager(){
  }

  /**
   * Double-checked locking on the volatile field, so concurrent first calls still share one
   * instance.
   */
  public static SyLogManager getInstance() {
    if (instance == null) {
      synchronized (SyLogManager.class) {
        if (instance == null) {
          instance = new SyLogManager();
        }
      }
    }
    return instance;
  }

  /**
   * Created lazily by setExpandParamsMsg, so dispatch and clear must handle null until the first
   * call.
   */
  private Map<String,String> expandParamsMsgMap = null;


  //初始化完成前缓存的上报记录
  private final ConcurrentLinkedQueue<ReportItem> pendingReportQueue = new ConcurrentLinkedQueue<>();

  /**
   * A null context or empty effect id stops init before the listener is registered or InitManager
   * is started; exceptions are only logged.
   */
  public void init(Context context, EnvironmentNum environmentNum){
      try {
          if(null == context){
              Log.e(TAG,"SyLogManager init failed context is null");
              return;
          }
          // Stored first because dispatchReportLog later reads the context back from
          // ContextManager for the network check.
          ContextManager.getInstance().setContext(context);
          HttpWebApi.initWebConfiguration(environmentNum);
          String effectId = PackagerManager.getInstance().getEffectId();
          if(TextUtils.isEmpty(effectId)){
              Log.d(TAG,"SyLogManager init failed effectId is null");
              return;
          }
          // Registered before startInit so a success or failure signalled during startInit still
          // reaches the queue handlers.
          registerInitStateListener();
          InitManager.getInstance().startInit(context);
      } catch (Exception e) {
          e.printStackTrace();
          Log.e(TAG, "SyLogManager init error " + e.getMessage());
      }
  }
    /**
     *
     * @param scenarioNum  场景
     * @param logLevel  日志级别
     * @param reqUrl 请求的URL
     * @param reqParamsMsg 请求的参数
     * @param errorCode 错误码
     * @param errorMessage 错误信息
     * @param expandAllFieldMsg 扩展参数
     *
     * 此接口传递的errorMessage字符串必须是json格式
     */
    public void reportLog(SceneLevel scenarioNum, LogLevel logLevel, String reqUrl, String reqParamsMsg, String errorCode, String errorMessage, String expandAllFieldMsg) {
        // Any state other than INITED or INITING drops this log and empties whatever was queued.
        InitManager.InitState initState = InitManager.getInstance().getInitState();
        if(initState == InitManager.InitState.INITED){
            dispatchReportLog(scenarioNum, logLevel, reqUrl, reqParamsMsg, errorCode, errorMessage, expandAllFieldMsg);
        }else if(initState == InitManager.InitState.INITING){
            cacheReportItem(scenarioNum, logLevel, reqUrl, reqParamsMsg, errorCode, errorMessage, expandAllFieldMsg);
            // Init may have finished and flushed between the state check and the enqueue.
            if(InitManager.getInstance().getInitState() == InitManager.InitState.INITED){
                flushPendingReports();
            }
        }else{
            // Reached only when initialization is neither done nor running, so queued logs could
            // never be sent.
            clearPendingReports();
        }
    }

    private void dispatchReportLog(SceneLevel scenarioNum, LogLevel logLevel, String reqUrl, String reqParamsMsg, String errorCode, String errorMessage, String expandAllFieldMsg){
        try {
            // ReportManager has its own readiness check; failing it drops the log silently, and
            // stored extras stay in place.
            boolean isInit = ReportManager.getInstance().checkInitialization();
            if(!isInit){
                Log.d(TAG,"reportLog: not init......");
                return;
            }

            // Normal HTTP responses for URLs ScenarioManager.isNormalAndGif accepts are skipped
            // before any other work.
            if(logLevel != null && logLevel.getValue().equals(LogLevel.HTTP_RESPONESE_NORMAL.getValue())) {
            if (ScenarioManager.isNormalAndGif(reqUrl)) {
                    Log.d(TAG,"reportLog: response code 200，and is .gif url......");
                    return;
                }
            }
            boolean isNetworkAvailable = NetWorkUtils.getInstance().isNetworkAvailable(ContextManager.getInstance().getContext());
            Log.d(TAG,"reportLog isNetworkAvailable: " + isNetworkAvailable);
            if(logLevel != null) {
                // EXCEPTION-level logs are dropped while offline; other levels continue regardless
                // of connectivity.
                if (logLevel.getValue().equals(LogLevel.EXCEPTION.getValue()) && !isNetworkAvailable)
                    return;
            }

            if(null != expandParamsMsgMap && expandParamsMsgMap.size() > 0){
              // Same normalization as setExpandParamsMsg so keys match; string concatenation turns
              // a null result into the key "null".
              String paramsKey = "" + ScenarioManager.normalizeUrl(reqUrl);
              String expandMsg = expandParamsMsgMap.get(paramsKey);
              if(!TextUtils.isEmpty(expandMsg)){
                  reqParamsMsg = reqParamsMsg + "\n\n=========================================其它渠道参数========================================================\n" + expandMsg + "\n";
              }
            }

            final JSONObject jsonObject;
            try {
                // Non-JSON text is sent once unchanged, with errorCode as given, and extras are
                // cleared here because of the early return.
                jsonObject = new JSONObject(errorMessage);
            }catch (Exception e){
                Log.d(TAG, "reportLog: invalid errorMesaage " + errorMessage);
                ReportManager.getInstance().reportLog(scenarioNum, logLevel, reqUrl, reqParamsMsg,errorCode, errorMessage, expandAllFieldMsg);
                clearExpandParamsMsg(reqUrl);
                return;
            }

            // optInt yields 0 when "code" is missing or not numeric, which the check below treats
            // as nothing to report.
            int code = jsonObject.optInt("code");
            try {
                //errorMessage 中的 Unicode 转义序列需还原为真实字符
                if(errorMessage.contains("\\u")){
                    StringBuilder sb = new StringBuilder(errorMessage.length());
                    for (int i = 0; i < errorMessage.length(); ){
                        char ch = errorMessage.charAt(i);
                        if (ch == '\\' && i + 1 < errorMessage.length() && errorMessage.charAt(i + 1) == 'u') {
                            sb.append((char) Integer.parseInt(errorMessage.substring(i + 2, i + 6), 16));
                            i += 6;
                        } else {
                            sb.append(ch);
                            i++;
                        }
                    }
                    errorMessage = sb.toString();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // A non-empty caller errorCode wins; otherwise, e.g. {"code":500} gives "500".
            String codeErrorCode = !TextUtils.isEmpty(errorCode) ? errorCode : code + "";
            // Codes 0 and 1 never report; other codes report only when
            // ScenarioManager.isContainCode accepts them.
            if(code != 0 && code != 1){
                if(ScenarioManager.isContainCode(code))
                    ReportManager.getInstance().reportLog(scenarioNum, logLevel, reqUrl, reqParamsMsg,codeErrorCode, errorMessage, expandAllFieldMsg);
            }
            // "state" is checked independently of "code", so {"code":500,"state":600} can send two
            // records when both are accepted.
            int state = jsonObject.optInt("state");
            String stateErrorCode = !TextUtils.isEmpty(errorCode) ? errorCode : state + "";
            if(state != 0 && state != 1){
                if(ScenarioManager.isContainCode(state))
                    ReportManager.getInstance().reportLog(scenarioNum, logLevel, reqUrl, reqParamsMsg,stateErrorCode, errorMessage, expandAllFieldMsg);
            }
        }catch (Exception e){
            Log.d(TAG, "reportLog: excecption " + e);
            e.printStackTrace();
            // Any failure past the filters falls back to one record with the raw, caller-supplied
            // values.
            ReportManager.getInstance().reportLog(scenarioNum, logLevel, reqUrl, reqParamsMsg,errorCode, errorMessage, expandAllFieldMsg);
        }
        // Frees the extras so they are not attached to a later report for the same URL.
        clearExpandParamsMsg(reqUrl);
    }

    private void registerInitStateListener(){
        if (null == initStateListener){
            synchronized (this){
                if (null == initStateListener){
                    // Both callbacks run on whatever thread InitManager uses; the queue is
                    // concurrent, so that is compatible with reportLog callers.
                    initStateListener = new InitManager.InitStateListener(){
                        @Override
                        public void onInitSuccess() {
                            flushPendingReports();
                        }

                        @Override
                        public void onInitFailed() {
                            clearPendingReports();
                        }
                    };
                    InitManager.getInstance().addStateListener(initStateListener);
                }
            }
        }
    }

    private void cacheReportItem(SceneLevel scenarioNum, LogLevel logLevel, String reqUrl, String reqParamsMsg, String errorCode, String errorMessage, String expandAllFieldMsg){
        try {
            pendingReportQueue.add(new ReportItem(scenarioNum, logLevel, reqUrl, reqParamsMsg, errorCode, errorMessage, expandAllFieldMsg));
            // Loop rather than single poll because other threads may add between the add and the
            // size check.
            while (pendingReportQueue.size() > MAX_PENDING_REPORT_SIZE){
                pendingReportQueue.poll();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void flushPendingReports(){
        while (true){
            // poll hands each item to exactly one caller, so the listener and the race check in
            // reportLog can flush concurrently without duplicates.
            final ReportItem item = pendingReportQueue.poll();
            if (null == item){
                return;
            }
            try {
                dispatchReportLog(item.sceneLevel, item.logLevel, item.url, item.params, item.errorCode, item.errorMessage, item.msg);
            } catch (Throwable e){
                e.printStackTrace();
            }
        }
    }

    private void clearPendingReports(){
        this.pendingReportQueue.clear();
    }

  public void setAccountId(String accountId){
    AccountManager.getInstance().setAccountId(accountId);
  }
    /**
     * 此接口设置的扩展参数会和 reportLog 日志同时记录到同一条数据记录中
     *
     * @param url 请求的URL
     * @param expandAllFieldMsg 扩展参数
     */
    public synchronized void setExpandParamsMsg(String url,String expandAllFieldMsg) {
        // ConcurrentHashMap rejects null keys and values, so a null message or normalized URL
        // throws and is only printed.
        try {
            url = ScenarioManager.normalizeUrl(url);
            if(null != expandParamsMsgMap){
                expandParamsMsgMap.put(url,expandAllFieldMsg);
            }else{
                // Lazy creation happens under the method's lock so two first calls cannot each
                // build a separate map.
                expandParamsMsgMap = new ConcurrentHashMap<>();
                expandParamsMsgMap.put(url,expandAllFieldMsg);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Not synchronized; safe against concurrent puts because the map is a ConcurrentHashMap, and a
     * no-op before any extras were set.
     */
    public void clearExpandParamsMsg(String url) {
        try {
            if(null == expandParamsMsgMap) return;
            url = ScenarioManager.normalizeUrl(url);
            expandParamsMsgMap.remove(url);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

  public String getTAG() {
    return TAG;
  }

  /**
   * Snapshot of one reportLog call for later replay; msg carries expandAllFieldMsg.
   */
  private static final class ReportItem {
    final SceneLevel sceneLevel;
    final LogLevel logLevel;
    final String url;
    final String params;
    final String errorCode;
    final String errorMessage;
    final String msg;

    ReportItem(SceneLevel sceneLevel, LogLevel logLevel, String url, String params,
               String errorCode, String errorMessage, String msg) {
      this.sceneLevel = sceneLevel;
      this.logLevel = logLevel;
      this.url = url;
      this.params = params;
      this.errorCode = errorCode;
      this.errorMessage = errorMessage;
      this.msg = msg;
    }
  }
}
