/*
 * Uploads collected logs once per intent and then schedules the next run through
 * LogSendAlarmController. Each intent builds a list of LogSendTask objects, and LogUploader writes
 * them into one file inside a per-intent directory. The file is posted with SendClient, and the
 * server's send time becomes the next alarm. If the device is roaming or offline, or a reply lacks
 * a send time, scheduleNextSend backs off using the interval AlarmHelper has saved. The tasks'
 * execute() runs only after an upload reply that carries a send time.
 */
package jp.co.ixvano.areainfomodule.log.logsend;

import traffic.CellLogCleaner;
import traffic.PeriodicTask;
import traffic.TrafficLogCleaner;

import android.app.IntentService;
import android.content.Intent;
import android.database.SQLException;

import connection.ConnectionLog;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import jp.co.ixvano.areainfo.server.module.response.v1.getsendlogtime.GetSendLogTimeResponse;
import jp.co.ixvano.areainfo.server.module.response.v1.sendlogmodule.SendLogModuleResponse;
import jp.co.ixvano.areainfomodule.log.periodictraffic.TrafficPreferences;

import api.SendClient;
import api.SendLogTimeClient;

import client.ClientFactory;

import connectionlog.ConnectionLogCleaner;

import common.LogSendTask;
import common.LogTask;

import device.DeviceLog;

import trafficlog.TrafficLog;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import request.RequestFactory;

import sender.AlarmHelper;
import sender.LogUploader;

import settings.SendSettings;

import util.FileUtil;
import jp.co.ixvano.areainfomodule.log.util.NetworkInfoProvider;
import util.RoamingUtil;
import util.ResponseUtil;
import util.ServiceHelper;

import location.CellLog;
import location.LocationLog;

/**
 * Uploads collected logs on each intent, then schedules the next send; every path ends by deleting
 * the log directory and releasing the service helper.
 */
public class LogSendService extends IntentService {

    /**
     * Set true only at the end of a completed upload, and read in finally to skip purging old
     * logs. It is reset at the start of each intent because the field outlives a single call.
     */
    private boolean logSent;

    public LogSendService() {
        super(LogSendService.class.getSimpleName());
        // With redelivery on, the system delivers the intent again if the process dies before
        // onHandleIntent returns.
        setIntentRedelivery(true);
    }



    /**
     * With onlyThroughput the list holds a single ConnectionLog. Otherwise it holds location,
     * traffic, connection and device logs, plus PeriodicTask when traffic preferences are enabled.
     * This order is the order the tasks are written into the file and later executed.
     */
    private ArrayList<LogSendTask> createTasks(boolean onlyThroughput, String requestId) {
        ArrayList<LogSendTask> tasks = new ArrayList<>();
        if (onlyThroughput) {
            tasks.add(new ConnectionLog(this));
        } else {
            tasks.add(new LocationLog(this));
            tasks.add(new TrafficLog(this));
            tasks.add(new ConnectionLog(this));
            tasks.add(new DeviceLog(this));
            if (TrafficPreferences.isEnabled(this)) {
                tasks.add(new PeriodicTask(this, requestId));
            }
        }
        return tasks;
    }

    /**
     * The threshold is now minus seven days (604,800,000 ms), and each cleaner gets the same
     * threshold. An SQLException from one cleaner is swallowed so the remaining cleaners still
     * run.
     */
    private void cleanOldLogs() {
        long thresholdTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7);
        ArrayList<LogTask> cleanerTaskList = new ArrayList<>();
        cleanerTaskList.add(new CellLog());
        cleanerTaskList.add(new CellLogCleaner());
        cleanerTaskList.add(new ConnectionLogCleaner());
        cleanerTaskList.add(new TrafficLogCleaner());

        for (LogTask task : cleanerTaskList) {
            try {
                task.clean(this, thresholdTime);
            } catch (SQLException e) {
                continue;
            }
        }
    }

    private void scheduleNextSend() {
        // 900,000 ms (15 minutes) is used when no interval is saved, which is the first failure
        // after a success path has called AlarmHelper.clearRetry.
        long nextTimeInterval = 1000 * 60 * 15;
        if (AlarmHelper.getSendInterval(this) > 0) {
            // While retrying (an interval is saved), the interval doubles on each retry, capped at 24 hours
            // (86,400,000 ms): 15, 30, 60 minutes and so on.
            nextTimeInterval = AlarmHelper.getSendInterval(this) * 2;
            if (nextTimeInterval > 1000 * 60 * 60 * 24) {
                nextTimeInterval = 1000 * 60 * 60 * 24;
            }
        }
        LogSendAlarmController.getInstance(this).schedule(nextTimeInterval);
        // The saved value is what the next failed run doubles, so 900,000 becomes 1,800,000 on the
        // following failure.
        AlarmHelper.saveInterval(this, nextTimeInterval);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        logSent = false;
        // The log directory is named by the current time in milliseconds and deleted in finally on
        // every path.
        File logDir = new File(getFilesDir(), String.valueOf(System.currentTimeMillis()));
        try {
            // Roaming is checked before any file is built, so nothing is collected while roaming.
            if (RoamingUtil.isRoaming(this)) {
                scheduleNextSend();
                return;
            }
            // A missing extra counts as false, which gives the full task set.
            boolean onlyThroughput = intent.getBooleanExtra("onlyThroughput", false);
            // A fresh id is made per intent. PeriodicTask always receives it, but it goes to the
            // server only when SendSettings enables request ids.
            final String requestId = UUID.randomUUID().toString();
            boolean requestIdEnabled = SendSettings.isRequestIdEnabled(this);
            ArrayList<LogSendTask> tasks = createTasks(onlyThroughput, requestId);
            LogUploader uploader = new LogUploader(this, logDir);
            // A null file means there is nothing to upload, which leads to the time-only request
            // below.
            File logFile = uploader.createLogFile(tasks);
            // Connectivity is checked again after the file is built. If the device is roaming or
            // offline, the file is dropped with logDir in finally and a backoff retry is
            // scheduled.
            if (RoamingUtil.isRoaming(this) || !NetworkInfoProvider.isConnected(this)) {
                scheduleNextSend();
                return;
            }

            if (logFile == null) {
                // Nothing to upload: only fetch the next send time from the server.
                GetSendLogTimeResponse timeData = null;
                SendLogTimeClient timeClient = ClientFactory.sendLogTimeClient(this);
                retrofit2.Response<GetSendLogTimeResponse> timeResponse = null;
                try {
                    timeResponse = timeClient.getSendLogTime("1").execute();
                } catch (IOException e) {
                    //Ignore
                }
                if (ResponseUtil.isSuccess(timeResponse)) {
                    timeData = timeResponse.body();
                }
                if (timeData == null || timeData.getSendLogTime() == null) {
                    scheduleNextSend();
                    return;
                }
                AlarmHelper.clearRetry(this);
                // The server's time is scheduled directly and is not saved as a retry interval.
                LogSendAlarmController.getInstance(this).schedule(timeData.getSendLogTime());
                return;
            }

            SendLogModuleResponse sendData = null;

            retrofit2.Response<SendLogModuleResponse> response = null;
            try {
                SendClient client = ClientFactory.sendClient(this);
                MultipartBody.Part filePart = RequestFactory.createFilePart(logFile);
                RequestBody reqParam = RequestFactory.createParams("3");

                // The same file part and parameters are sent either way; only the request-id
                // variant adds requestId.
                response = (requestIdEnabled
                        ? client.sendWithId(reqParam, filePart, requestId)
                        : client.send(reqParam, filePart)).execute();
            } catch (IllegalArgumentException e) {
            } catch (IOException e) {
                //Ignore
            }
            if(ResponseUtil.isSuccess(response)) {
                sendData = response.body();
            }
            // A failed call, an empty body or a missing send time all take the backoff path, and
            // the tasks are not executed.
            if (sendData == null || sendData.getSendLogTime() == null) {
                scheduleNextSend();
                return;
            }

            AlarmHelper.clearRetry(this);

            for (LogSendTask task : tasks) {
                task.execute();
            }

            long interval;
            if (uploader.hasMore()) {
                // A zero interval is scheduled when the uploader has more logs to send.
                interval = 0;
            } else {
                interval = sendData.getSendLogTime();
            }
            LogSendAlarmController.getInstance(this).schedule(interval);
            // Reached only after the tasks ran and the next alarm was scheduled.
            logSent = true;
        } catch (IOException e) {
            // IO and security errors while building the file are retried with backoff.
            scheduleNextSend();
        } catch (GeneralSecurityException e) {
            scheduleNextSend();
        } finally {
            // Old-log cleanup runs on every path that did not finish an upload, including roaming
            // and the time-only path.
            if (!logSent) {
                cleanOldLogs();
            }
            // The directory is deleted and the helper released whether the intent succeeded,
            // returned early or threw.
            FileUtil.delete(logDir);
            ServiceHelper.getInstance(this).release();
        }
    }
}
