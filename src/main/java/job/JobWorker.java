package job;

import android.app.job.JobParameters;

import java.util.concurrent.Callable;

import jp.co.ixvano.areainfomodule.log.util.Logger;

/**
 * Work of a job on a thread of its own: run for work repeated every period, execute for work whose
 * result the job waits for.
 */
public class JobWorker implements Runnable, Callable<Object> {
    private final String name;
    private final JobParameters parameters;

    public JobWorker(String name, JobParameters parameters) {
        this.name = name;
        this.parameters = parameters;
    }

    public JobParameters getParameters() {
        return parameters;
    }

    @Override
    public void run() {
        // The default work only logs. Subclasses override run with the real work.
        Logger.log(name, "run");
    }

    public JobResult execute() throws InterruptedException {
        // Thread.interrupted clears the flag. A worker interrupted before it starts, as by
        // shutdownNow, throws without running.
        if (Thread.interrupted()) {
            throw new InterruptedException(name);
        }
        run();
        // Succeeds whenever run returns. An exception from run reaches the job as an
        // ExecutionException.
        return new JobResult(true);
    }

    @Override
    public Object call() throws InterruptedException {
        return execute();
    }
}
