/*
 * Uploads collected logs to the server from a scheduled job and decides when the next upload runs.
 * createChildJobs builds one worker. Its process step bundles the tasks from createTasks into a
 * file through LogUploader, sends the file, and runs each task after a good reply; the worker
 * repeats this while the uploader reports more logs. Each round returns a NextAction, which
 * onResults reads to either schedule the next run at the server's time or finish with or without a
 * retry.
 */
package jp.co.ixvano.areainfomodule.log.logsend;

import traffic.CellLogCleaner;
import traffic.PeriodicTask;
import traffic.TrafficLogCleaner;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.database.SQLException;
import android.os.PersistableBundle;

import job.JobBase;
import job.JobPlan;
import job.JobResult;
import job.JobWorker;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import jp.co.ixvano.areainfo.server.module.response.v1.getsendlogtime.GetSendLogTimeResponse;
import jp.co.ixvano.areainfo.server.module.response.v1.sendlogmodule.SendLogModuleResponse;
import jp.co.ixvano.areainfomodule.log.periodictraffic.TrafficPreferences;

import connection.ConnectionLog;

import connectionlog.ConnectionLogCleaner;

import device.DeviceLog;

import common.LogSendTask;
import common.LogTask;

import trafficlog.TrafficLog;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import util.FileUtil;
import jp.co.ixvano.areainfomodule.log.util.Logger;
import jp.co.ixvano.areainfomodule.log.util.NetworkInfoProvider;
import util.RoamingUtil;
import util.ResponseUtil;

import sender.LogUploader;
import settings.SendSettings;

import location.CellLog;
import location.LocationLog;

import retrofit2.Response;

import b7.ConnectionChecker;

import api.SendClient;
import api.SendLogTimeClient;

import client.ClientFactory;

import request.RequestFactory;

@TargetApi(24)
public class LogSendJob extends JobBase {

    public static final String TAG = LogSendJob.class.getSimpleName();

    // Longest a run may take before it is canceled.
    private static final long TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(8);

    /**
     * Result passed from the child job to onResults. status 0 means failure or retry, 1 means more
     * logs remain and sending goes on at once, 2 means done with time as the next send time.
     */
    private class NextAction {
        int status;
        long time;

        NextAction(int status, long time) {
            this.status = status;
            this.time = time;
        }
    }

    /**
     * constructor
     */
    public LogSendJob() {
        // onResults requires getThreadCount() to equal the number of results, and createChildJobs
        // returns exactly one worker, so the two must stay in step.
        super(TAG, false, 1, null);
    }

    @Override
    protected JobPlan createPlan() {
        return SendSettings.getJobPlan(context);
    }

    /**
     * 로그 송신용 자식 작업 생성
     */
    @Override
    protected JobWorker[] createChildJobs(JobParameters params) {
        final PersistableBundle extras = params.getExtras();
        // A missing key counts as false, which sends the full set of logs.
        final boolean onlyThroughput = extras.containsKey("onlyThroughput")&& extras.getBoolean("onlyThroughput");
        // A single worker, so the one result that onResults reads is the only result.
        JobWorker[] childJobs = {
                new JobWorker(TAG + ":child", params) {

                    /**
                     * 결과에 담을 다음 동작 생성
                     */
                    private NextAction makeNext(final int status, final long time) {
                        return new NextAction(status, time);
                    }

                    /**
                     * 로그 송신 처리
                     */
                    private JobResult process(int jobId) {
                        // Both results carry the job id and tag; only a reply that contains a send
                        // time returns jobResult, and every other exit returns errResult.
                        JobResult jobResult = new JobResult(true);
                        JobResult errResult = new JobResult(false);

                        jobResult.setJobId(jobId);
                        jobResult.setTag(TAG);

                        errResult.setJobId(jobId);
                        errResult.setTag(TAG);

                        // A fresh directory, named by the current time in milliseconds, holds the
                        // upload file for this round only.
                        File logDir = new File(getFilesDir(), String.valueOf(System.currentTimeMillis()));

                        // Assigned only right before a successful return, so the catch blocks
                        // below always pass -1 on.
                        long nextSendLogTime = -1;
                        // 로그 송신에 성공하면 true
                        boolean logSent = false;
                        try {
                            // Roaming ends the round before any file is built; status 0 makes
                            // onResults ask for a retry.
                            if (RoamingUtil.isRoaming(LogSendJob.this.context)) {
                                Logger.log(TAG, "Roaming");
                                errResult.setData(makeNext(0, -1));
                                return errResult;
                            }

                            // The same id is passed to PeriodicTask in createTasks and, on Wi-Fi,
                            // to sendWithId.
                            String requestId = UUID.randomUUID().toString();
                            boolean isWifi = ConnectionChecker.isWifi(LogSendJob.this.context);
                            // 로그 송신 태스크 목록을 생성
                            ArrayList<LogSendTask> logSendTasks = createTasks(onlyThroughput, requestId);
                            // 태스크 목록을 기반으로 업로드 용 로그를 생성
                            LogUploader logUploader = new LogUploader(LogSendJob.this.context, logDir);
                            // A null file means there is nothing to send, which leads to the
                            // send-time query instead of an upload.
                            File logFile = logUploader.createLogFile(logSendTasks);
                            // Checked again after the file is built, so a change while it was
                            // being built still stops the upload.
                            boolean isRoaming = RoamingUtil.isRoaming(LogSendJob.this.context);
                            // 네트워크 연결이 가능할 때,
                            if (!isRoaming && NetworkInfoProvider.isConnected(LogSendJob.this.context)) {
                                SendLogModuleResponse res = null;
                                if (logFile != null) {
                                    // send_log 호출
                                    Logger.log(TAG, "sendLog");
                                    Response<SendLogModuleResponse> response = null;
                                    try {
                                        SendClient apiClient = ClientFactory.sendClient(LogSendJob.this.context);
                                        MultipartBody.Part filePart = RequestFactory.createFilePart(logFile);
                                        RequestBody ri = RequestFactory.createParams("3");
                                        response = (isWifi
                                                ? apiClient.sendWithId(ri, filePart, requestId)
                                                : apiClient.send(ri, filePart)).execute();
                                    } catch (IllegalArgumentException | IOException e) {
                                        Logger.error(e);
                                    }

                                    if (ResponseUtil.isSuccess(response)) {
                                        res = response.body();
                                    }
                                    // Tasks run only after the server returns a send time; a
                                    // missing body or time gives status 0 and leaves the tasks
                                    // unrun.
                                    if (res != null && res.getSendLogTime() != null) {
                                        for (LogSendTask logSendTask : logSendTasks) {
                                            logSendTask.execute();
                                        }
                                        // Set only here; it keeps cleanOldLogs from running in the
                                        // finally block.
                                        logSent = true;
                                    } else {
                                        Logger.log(TAG,"bad response.");
                                        errResult.setData(makeNext(0, -1));
                                        return errResult;
                                    }

                                    NextAction next;
                                    // Example: if the uploader still holds logs, status 1 with
                                    // time 0 makes execute call process again at once; otherwise
                                    // status 2 carries the server's time, say T, which onResults
                                    // passes to scheduleAt.
                                    if (logUploader.hasMore()) {
                                        Logger.log(TAG, "We have more logs. We continue to send log.");
                                        nextSendLogTime = 0;
                                        next = makeNext(1, 0);
                                    } else {
                                        nextSendLogTime = res.getSendLogTime();
                                        next = makeNext(2, nextSendLogTime);
                                    }
                                    jobResult.setData(next);
                                    return jobResult;
                                } else {
                                    // 송신할 로그가 없을 때 get_send_log_time 호출
                                    Logger.log(TAG, "There is no log.");
                                    Logger.log(TAG, "getSendLogTime");

                                    SendLogTimeClient apiClient = ClientFactory.sendLogTimeClient(LogSendJob.this.context);
                                    Response<GetSendLogTimeResponse> response = null;
                                    try {
                                        response = apiClient.getSendLogTime("1").execute();
                                    } catch (IOException e) {
                                        // 응답 없음은 bad response로 처리
                                    }
                                    GetSendLogTimeResponse timeRes = null;
                                    if (ResponseUtil.isSuccess(response)) {
                                        timeRes = response.body();
                                    }
                                    // Same rule as the upload path: a time in the body gives a
                                    // success result with status 2, and anything else gives status
                                    // 0.
                                    if (timeRes != null && timeRes.getSendLogTime() != null) {
                                        nextSendLogTime = timeRes.getSendLogTime();
                                        jobResult.setData(makeNext(2, nextSendLogTime));
                                        return jobResult;
                                    } else {
                                        Logger.log(TAG,"bad response.");
                                        errResult.setData(makeNext(0, -1));
                                        return errResult;
                                    }
                                }
                            } else {
                                // Failing either check gives status 0 and no upload.
                                Logger.log(TAG, "Roaming or NetworkConnection is disconnected.");
                                errResult.setData(makeNext(0, -1));
                                return errResult;
                            }
                        } catch (IOException e) {
                            Logger.error(e);
                            // An I/O failure keeps status 0, which lets onResults ask for a retry
                            // through finish(true).
                            errResult.setData(makeNext(0, nextSendLogTime));
                            errResult.setError(e);
                            return errResult;
                        } catch (GeneralSecurityException e) {
                            Logger.error(e);
                            // A security failure, like an I/O one, keeps status 0 so onResults asks
                            // for a retry.
                            errResult.setData(makeNext(0, nextSendLogTime));
                            errResult.setError(e);
                            return errResult;
                        } finally {
                            // 송신에 성공하지 않았으면 오래된 로그 정리
                            if (!logSent) {
                                cleanOldLogs();
                            }
                            // Runs on every exit, including the returns inside the try, so the
                            // round's directory never outlives it.
                            FileUtil.delete(logDir);
                        }
                    }

                    /**
                     * 실행 처리
                     */
                    @Override
                    public JobResult execute() throws InterruptedException {
                        super.execute();

                        boolean retry;
                        // Starts as a failed result with no data. If the job is canceled before
                        // the first round, this result is returned, and onResults rejects it
                        // because it holds no NextAction.
                        JobResult jobResult = new JobResult(false);
                        do {
                            retry = false;
                            // On a cancel after one or more rounds, the previous round's result is
                            // kept and only gets the id, the tag and an InterruptedException;
                            // onResults then finishes without retry because isCanceled is true.
                            if (LogSendJob.this.isCanceled()) {
                                jobResult.setJobId(getParameters().getJobId());
                                jobResult.setTag(TAG);
                                jobResult.setError(new InterruptedException("canceled by user."));
                                break;
                            }

                            jobResult = process(getParameters().getJobId());

                            // 남은 로그가 있으면(status 1) 계속 송신
                            if (jobResult.getData() instanceof NextAction) {
                                NextAction na = (NextAction) jobResult.getData();
                                // Only status 1 loops; status 0 or 2, or a result without a
                                // NextAction, ends the loop and returns that round's result.
                                if (na.status == 1) {
                                    retry = true;
                                }
                            }
                        } while (retry);

                        return jobResult;
                    }

                    @Override
                    public Object call() throws InterruptedException {
                        // Delegates to execute, so both entry points run the same loop.
                        return execute();
                    }
                }
        };
        return childJobs;
    }


    /**
     * 로그화
     */
    @Override
    protected void onFailed(final JobResult jr) {
        Logger.log(TAG, jr == null ? "result={null}" : jr.toString());
        // A failed run ends without retry.
        finish(false);
    }

    /**
     * 결과 처리
     */
    @Override
    protected void onResults(JobResult[] jrs) {
        // A mismatch between the worker count and the number of results ends the job without
        // retry.
        if (getThreadCount() != jrs.length) {
            Logger.log(TAG, "not much threads count and results.");
            finish(false);
            return;
        }

        // Reads the last result, which with one worker is the only one.
        final JobResult jr = jrs[getThreadCount() - 1];
        if (jr == null) {
            Logger.log(TAG, "result is null.");
            finish(false);
            return;
        }

        if (!(jr.getData() instanceof NextAction)) {
            Logger.log(TAG, "result do not contain NextAction instance.");
            finish(false);
            return;
        }

        final NextAction na = (NextAction) jr.getData();


        // Checked after the data checks, so a cancel ends the job without retry and without
        // scheduling.
        if (isCanceled()) {
            finish(false);
            return;
        }
        // Only status 0 asks for a retry; statuses 1 and 2 on failure end the job with no retry.
        boolean cont = na.status == 0;
        long time = na.time;

        // A success can only reach this point with status 2, because status 1 loops in execute and
        // a cancel returned above; the job finishes and the next run is set at the server time.
        if (jr.isSuccess()) {
            finish(false);
            SendSettings.getJobPlan(context).scheduleAt(time);
        } else {
            // On failure cont is true only for status 0, which asks for a retry.
            finish(cont);
        }
    }


    @Override
    protected boolean onPreStop(final JobParameters params) {
        return false;
    }

    @Override
    protected Long getTimeout() {
        // Eight minutes, after which onTimeout ends the job without retry.
        return TIMEOUT_MILLIS;
    }


    @Override
    protected void onTimeout() {
        finish(false);
    }

    /**
     * 오래된 로그(일주일 이전 로그) 클리어
     */
    private void cleanOldLogs() {
        // Example: at a current time of N ms, the deadline is N minus 604800000 ms, seven days
        // earlier.
        long deadline = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7);
        ArrayList<LogTask> tasks = new ArrayList<>();
        tasks.add(new CellLog());
        tasks.add(new CellLogCleaner());
        tasks.add(new ConnectionLogCleaner());
        tasks.add(new TrafficLogCleaner());
        // An SQLException from one cleaner is dropped and the loop moves on, so one failing
        // cleaner does not stop the rest.
        for (LogTask task : tasks) {
            try {
                task.clean(context, deadline);
            } catch (SQLException e) {
                continue;
            }
        }
    }

    /**
     * 로그 송신 태스크 생성
     */
    private ArrayList<LogSendTask> createTasks(final boolean onlyThroughput, final String requestId) {
        ArrayList<LogSendTask> tasks = new ArrayList<>();

        // With onlyThroughput, only ConnectionLog is sent. Otherwise the four general logs are
        // added in this order, and PeriodicTask is added only when TrafficPreferences reports it
        // enabled.
        if (onlyThroughput) {
            // 내부 throughput 송신 처리용 로그
            tasks.add(new ConnectionLog(context));
        } else {
            // Location
            tasks.add(new LocationLog(context));

            // traffic
            tasks.add(new TrafficLog(context));

            // connection
            tasks.add(new ConnectionLog(context));

            // device
            tasks.add(new DeviceLog(context));

            // Returning here leaves out the periodic traffic task, so the request id goes unused
            // by any task.
            if (!TrafficPreferences.isEnabled(context)) {
                return tasks;
            }

            // 정기 트래픽 관련 로그
            tasks.add(new PeriodicTask(context, requestId));
        }
        return tasks;
    }
}
