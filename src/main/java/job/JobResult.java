/*
 * Carries a step's outcome between the parts of a job. Success and message are fixed at
 * construction, and the job id, tag, data, error and period are filled in later by setters.
 * JobBase reads success from a Runner's result and builds failed results from a child's exception.
 */
package job;

/**
 * Outcome of a job step: success, with what the step hands on (data, period) or why it failed.
 */
public class JobResult {
    private final boolean success;
    private final String message;
    /**
     * Stays 0 until setJobId is called; toString prints it as it is.
     */
    private int jobId;
    private String tag;
    private Object data;
    private Throwable error;
    /**
     * Null when the step named no period.
     */
    private Long period;

    public JobResult(boolean success) {
        this(success, null);
    }

    public JobResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public void setJobId(int jobId) {
        this.jobId = jobId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    public Long getPeriod() {
        return period;
    }

    public void setPeriod(Long period) {
        this.period = period;
    }

    @Override
    public String toString() {
        return "JobResult{tag=" + tag + ", jobId=" + jobId + ", success=" + success
                + ", message=" + message + ", period=" + period + ", error=" + error + "}";
    }
}
