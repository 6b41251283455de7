/*
 * Runs a subclass's run() on a new daemon thread and reports its code to the listener: 0 as
 * success, any other value as failure with that code. stop() only sets a flag read after run()
 * returns, so it silences the callback without interrupting the exchange. Subclasses read request,
 * set through setRequest before start, and may leave a ResultSender for the listener.
 */
package pushjob;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;

/**
 * A scheduled exchange with the push server, run on its own thread. The listener hears once, from
 * that thread, unless stop came first.
 */
public abstract class SocketJob {
    public interface JobListener {
        void onTaskSuccess(SocketJob job);

        void onTaskFailed(SocketJob job, int code);
    }

    /** Gives the broadcast that the job's reply makes. */
    public interface ResultSender {
        Intent getIntent();
    }

    protected final Context context;
    private final JobListener listener;
    private final JobParameters jobParams;
    protected byte[] request = null;
    private ResultSender resultSender = null;
    /**
     * Volatile because stop() runs on a different thread from the worker that reads it.
     */
    private volatile boolean stopped = false;

    protected SocketJob(Context context, JobListener listener, JobParameters jobParams) {
        this.context = context;
        this.listener = listener;
        this.jobParams = jobParams;
    }

    public int getJobId() {
        return jobParams.getJobId();
    }

    public String getJobIdName() {
        // For example "MessageJob#7" for job id 7; this also names the worker thread.
        return getClass().getSimpleName() + "#" + getJobId();
    }

    public JobParameters getJobParams() {
        return jobParams;
    }

    public ResultSender getResultSender() {
        return resultSender;
    }

    protected void setResultSender(ResultSender resultSender) {
        this.resultSender = resultSender;
    }

    public void setRequest(byte[] request) {
        this.request = request;
    }

    /** The exchange; returns 0 on success or an error code. */
    protected abstract int run();

    public void start() {
        // Reset so a job stopped earlier reports normally when started again.
        stopped = false;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int code = SocketJob.this.run();
                // A stop during the exchange drops both success and failure results.
                if (stopped) {
                    return;
                }
                if (code == 0) {
                    listener.onTaskSuccess(SocketJob.this);
                } else {
                    listener.onTaskFailed(SocketJob.this, code);
                }
            }
        }, getJobIdName());
        // A daemon thread does not keep the JVM alive while an exchange is pending.
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        stopped = true;
    }
}
