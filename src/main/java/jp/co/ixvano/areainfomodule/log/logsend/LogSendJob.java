package jp.co.ixvano.areainfomodule.log.logsend;

import a7.CellLogCleaner;
import a7.PeriodicTask;
import a7.TrafficLogCleaner;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.database.SQLException;
import android.os.PersistableBundle;

import h6.ChildJob;
import h6.JobBase;
import h6.JobPlan;
import h6.JobResult;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import jp.co.ixvano.areainfo.server.module.response.v1.getsendlogtime.GetSendLogTimeResponse;
import jp.co.ixvano.areainfo.server.module.response.v1.sendlogmodule.SendLogModuleResponse;
import jp.co.ixvano.areainfomodule.log.periodictraffic.TrafficPreferences;

import f7.ConnectionLog;

import l7.ConnectionLogCleaner;

import m6.DeviceLog;

import o6.LogSendTask;
import o6.LogTask;

import o7.TrafficLog;

import p8.b0_2;
import p8.f0_2;

import s7.FileUtil;
import s7.Logger;
import s7.NetworkInfoProvider;
import s7.RoamingUtil;
import s7.ResponseUtil;

import v6.LogUploader;
import v6.SettingsStore;

import y6.CellLog;
import y6.LocationLog;

import z8.c0_2;

import b7.ConnectionChecker;

import c6.SendLogApiClient;
import c6.SendLogTimeApiClient;

import d6.ApiFactory;

import e6.RequestFactory;

/**
 * JobScheduler job that packs pending logs into one file, uploads it, and plans the next run from
 * the send time the server returns.
 */
@TargetApi(24)
public class LogSendJob extends JobBase {

    public static final String TAG = LogSendJob.class.getSimpleName();

    // 인터벌 간격
    private static final long INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(8);

    /**
     * Result passed from the child job to onResults. status 0 means failure or retry, 1 means more
     * logs remain and sending goes on at once, 2 means done with time as the next send time, 3
     * means a security error.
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
        // One child job runs, which matches the single result that onResults expects.
        super(TAG, false, 1, null);
    }

    @Override
    protected JobPlan getJobPlan() {
        return SettingsStore.getJobPlan(context);
    }

    /**
     * 로그 송신용 자식 작업 생성
     */
    @Override
    protected ChildJob[] createChildJobs(JobParameters params) {
        final PersistableBundle extras = params.getExtras();
        // A missing key counts as false, so only an explicit true limits sending to connection
        // logs.
        final boolean onlyThroughput = extras.containsKey("onlyThroughput")&& extras.getBoolean("onlyThroughput");
        ChildJob[] childJobs = {
                new ChildJob(TAG + ":child", params) {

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
                        JobResult jobResult = new JobResult(true);
                        JobResult errResult = new JobResult(false);

                        jobResult.setJobId(jobId);
                        jobResult.setTag(TAG);

                        errResult.setJobId(jobId);
                        errResult.setTag(TAG);

                        // Each run works in its own directory named by the current time, and the
                        // finally block deletes it on every exit path.
                        File logDir = new File(getFilesDir(), String.valueOf(System.currentTimeMillis()));

                        long nextSendLogTime = -1;
                        // 로그 송신에 성공하면 true
                        boolean canSendSessionFlag = false;
                        try {
                            // Roaming is checked before any log file is built, so no work is done
                            // while roaming.
                            if (RoamingUtil.isRoaming(LogSendJob.this.context)) {
                                Logger.log(TAG, "Roaming");
                                errResult.setData(makeNext(0, -1));
                                return errResult;
                            }

                            // One request id is shared by the periodic traffic task and the Wi-Fi
                            // upload call, which ties the two together.
                            String requestId = UUID.randomUUID().toString();
                            boolean isWifi = ConnectionChecker.isWifi(LogSendJob.this.context);
                            // 로그 송신 태스크 목록을 생성
                            ArrayList<LogSendTask> generateLogList = createTasks(onlyThroughput, requestId);
                            // 태스크 목록을 기반으로 업로드 용 로그를 생성
                            LogUploader logUploader = new LogUploader(LogSendJob.this.context, logDir);
                            File logFile = logUploader.createLogFile(generateLogList);
                            // Roaming is checked again because building the file can take a while
                            // and the state may change.
                            boolean isRoaming = RoamingUtil.isRoaming(LogSendJob.this.context);
                            // 네트워크 연결이 가능할 때,
                            if (!isRoaming && NetworkInfoProvider.isConnected(LogSendJob.this.context)) {
                                SendLogModuleResponse res = null;
                                if (logFile != null) {
                                    // send_log 호출
                                    Logger.log(TAG, "sendLog");
                                    c0_2 response = null;
                                    try {
                                        SendLogApiClient apiClient = ApiFactory.createSendLogApiClient();
                                        b0_2.b_2 multipartBody = RequestFactory.createFilePart(logFile);
                                        f0_2 ri = RequestFactory.createTextBody("3");
                                        response = (isWifi
                                                ? apiClient.sendLogWithRequestId(ri, multipartBody, requestId)
                                                : apiClient.sendLog(ri, multipartBody)).c();
                                    } catch (IllegalArgumentException | IOException e) {
                                        Logger.error(e);
                                    }

                                    if (ResponseUtil.isSuccessful(response)) {
                                        res = (SendLogModuleResponse) response.a();
                                    }
                                    // Logs are marked sent only when the server returns a send
                                    // time; otherwise they stay for a later run.
                                    if (res != null && res.getSendLogTime() != null) {
                                        for (LogSendTask logSendTask : generateLogList) {
                                            logSendTask.onSent();
                                        }
                                        canSendSessionFlag = true;
                                    } else {
                                        Logger.log(TAG,"bad response.");
                                        errResult.setData(makeNext(0, -1));
                                        return errResult;
                                    }

                                    NextAction next;
                                    if (logUploader.hasMore()) {
                                        Logger.log(TAG, "We have more logs. We continue to send log.");
                                        // Time 0 with status 1 makes execute loop and send the
                                        // next batch in the same run.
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

                                    SendLogTimeApiClient apiClient = ApiFactory.createSendLogTimeApiClient();
                                    c0_2 response = null;
                                    try {
                                        response = apiClient.getSendLogTime("1").c();
                                    } catch (IOException e) {
                                        // 응답 없음은 bad response로 처리
                                    }
                                    GetSendLogTimeResponse timeRes = null;
                                    if (ResponseUtil.isSuccessful(response)) {
                                        timeRes = (GetSendLogTimeResponse) response.a();
                                    }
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
                                Logger.log(TAG, "Roaming or NetworkConnection is disconnected.");
                                errResult.setData(makeNext(0, -1));
                                return errResult;
                            }
                        } catch (IOException e) {
                            Logger.error(e);
                            // An I/O failure keeps status 0, which lets onResults ask for a retry
                            // through finishJob(true).
                            errResult.setData(makeNext(0, nextSendLogTime));
                            errResult.setError(e);
                            return errResult;
                        } catch (GeneralSecurityException e) {
                            Logger.error(e);
                            // Status 3 is not 0, so a security failure ends the job without a
                            // retry.
                            errResult.setData(makeNext(3, nextSendLogTime));
                            errResult.setError(e);
                            return errResult;
                        } finally {
                            // 송신에 성공하지 않았으면 오래된 로그 정리
                            if (!canSendSessionFlag) {
                                cleanOldLogs();
                            }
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
                        JobResult jobResult = new JobResult(false);
                        // Loops while process reports status 1, checking for cancel before each
                        // batch.
                        do {
                            retry = false;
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
                                if (na.status == 1) {
                                    retry = true;
                                }
                            }
                        } while (retry);

                        return jobResult;
                    }

                    @Override
                    public Object call() throws InterruptedException {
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
        finishJob(false);
    }

    /**
     * 결과 처리
     */
    @Override
    protected void onResults(JobResult[] jrs) {
        // Exactly one result per thread is expected, and the last one decides what happens next.
        if (getThreadCount() != jrs.length) {
            Logger.log(TAG, "not much threads count and results.");
            finishJob(false);
            return;
        }

        final JobResult jr = jrs[getThreadCount() - 1];
        if (jr == null) {
            Logger.log(TAG, "result is null.");
            finishJob(false);
            return;
        }

        if (!(jr.getData() instanceof NextAction)) {
            Logger.log(TAG, "result do not contain NextAction instance.");
            finishJob(false);
            return;
        }

        final NextAction na = (NextAction) jr.getData();


        // A cancelled job never reschedules or retries.
        if (isCanceled()) {
            finishJob(false);
            return;
        }
        // Only status 0 asks for a retry; statuses 1 to 3 on failure end the job with no retry.
        boolean cont = na.status == 0;
        long time = na.time;

        if (jr.isSuccess()) {
            // On success the job ends without a retry and is planned again at the server time; a
            // status 1 result uses time 0.
            finishJob(false);
            SettingsStore.getJobPlan(context).scheduleAt(time);
        } else {
            finishJob(cont);
        }
    }


    @Override
    protected boolean onStop(final JobParameters params) {
        return false;
    }

    @Override
    protected Long getIntervalMillis() {
        return INTERVAL_MILLIS;
    }


    @Override
    protected void onCanceled() {
        finishJob(false);
    }

    /**
     * 오래된 로그(일주일 이전 로그) 클리어
     */
    private void cleanOldLogs() {
        // Example: with now at 1,000,000,000 ms the deadline is 1,000,000,000 − 604,800,000 =
        // 395,200,000 ms.
        long deadline = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7);
        ArrayList<LogTask> tasks = new ArrayList<>();
        tasks.add(new CellLog());
        tasks.add(new CellLogCleaner());
        tasks.add(new ConnectionLogCleaner());
        tasks.add(new TrafficLogCleaner());
        for (LogTask task : tasks) {
            try {
                task.deleteOlderThan(context, deadline);
            } catch (SQLException e) {
                // A failing table is skipped so the remaining cleaners still run.
                continue;
            }
        }
    }

    /**
     * 로그 송신 태스크 생성
     */
    private ArrayList<LogSendTask> createTasks(final boolean onlyThroughput, final String requestId) {
        ArrayList<LogSendTask> tasks = new ArrayList<>();

        if (onlyThroughput) {
            // 내부 throughput 송신 처리용 로그
            LogSendTask logSendTask = new ConnectionLog(context);
            tasks.add(logSendTask);
        } else {
            // Location
            tasks.add(new LocationLog(context));

            // traffic
            tasks.add(new TrafficLog(context));

            // connection
            tasks.add(new ConnectionLog(context));

            // device
            tasks.add(new DeviceLog(context));

            boolean isPeriodicTrafficEnable = TrafficPreferences.isEnabled(context);
            // When periodic traffic is off, the PeriodicTask is left out of the upload.
            if (!isPeriodicTrafficEnable) {
                return tasks;
            }

            // 정기 트래픽 관련 로그
            LogSendTask logSendTask = new PeriodicTask(context, requestId);
            tasks.add(logSendTask);
        }
        return tasks;
    }
}
