/*
 * Timer task that builds and sends one report each time it runs. It takes the report URL from
 * DomainConfig and skips the run when there is none. It collects the session token, the
 * acquisition id, role fields from RoleStore, the charge type from BatteryState and a copy of the
 * monitor's records as JSON. It then stamps acquisitionTime and POSTs on the calling thread, with
 * callbacks that ignore the result.
 */
package com.android.internal;

import android.content.Context;

import com.sy.check.plugin.utils.RiskMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

import scap_.HttpPostTask;
import scap_.ParamCodec;

/**
 * 定时上报：会话 token、采集 id、角色信息、充电类型与检测记录，POST 到上报地址。
 */
public final class ReportTask extends TimerTask {

    public final RiskMonitor monitor;
    public final Context context;

    public ReportTask(RiskMonitor monitor, Context context) {
        this.monitor = monitor;
        this.context = context;
    }

    @Override
    public void run() {
        String url = DomainConfig.getInstance().reportUrl;
        // With a null or empty URL nothing is sent and acquisitionTime keeps its old value.
        if (url == null || url.isEmpty()) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("token", monitor.sessionToken);
        // A null acquisition id is sent as an empty string.
        params.put("acquisition_id", monitor.acquisitionId == null ? "" : monitor.acquisitionId);
        RoleInfo role = RoleStore.getInstance().roleInfo;
        // The role keys are left out entirely until a RoleInfo has been stored.
        if (role != null) {
            params.put("role_id", role.roleId);
            params.put("role_name", role.roleName);
            params.put("server_id", role.serverId);
            params.put("server_name", role.serverName);
            params.put("role_level", role.roleLevel);
            params.put("extend", role.extend);
        }
        BatteryInfo battery = BatteryState.latest;
        // Before any battery broadcast the charge type is sent as "". After one, it is the number
        // as text, e.g. "2".
        params.put("charge_type", battery == null ? "" : String.valueOf(battery.chargeType));
        ArrayList records;
        // The records are copied while holding the list's own lock, so serializing them cannot
        // race with writers. This only holds if writers lock the same list.
        synchronized (monitor.records) {
            records = new ArrayList<>(monitor.records);
        }
        params.put("records", RiskMonitor.toJson(monitor, records));
        // The time is stamped before the request runs, so it changes whether or not the POST
        // succeeds.
        monitor.acquisitionTime = System.currentTimeMillis();
        // run() is called directly rather than handed to an executor, so the POST blocks the timer
        // thread until it finishes.
        new HttpPostTask(url, params, new ParamCodec.ResultCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(String error) {
            }
        }).run();
    }
}
