// Stand-in for androidx.work's Worker (no registry serves androidx.work as a jar): work that
// WorkManager runs on one of its background threads.
package androidx.work;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class Worker {
    private final Context appContext;
    private final WorkerParameters workerParams;
    volatile boolean stopped;

    public Worker(Context appContext, WorkerParameters workerParams) {
        this.appContext = appContext;
        this.workerParams = workerParams;
    }

    /** Runs on a WorkManager background thread. */
    public abstract Result doWork();

    public final Context getApplicationContext() {
        return appContext;
    }

    public final Data getInputData() {
        return workerParams.inputData;
    }

    public final Set<String> getTags() {
        return new LinkedHashSet<>(workerParams.tags);
    }

    /** True once the work was cancelled while this worker ran. */
    public final boolean isStopped() {
        return stopped;
    }

    public static final class Result {
        enum Outcome { SUCCESS, RETRY, FAILURE }

        final Outcome outcome;

        private Result(Outcome outcome) {
            this.outcome = outcome;
        }

        public static Result success() {
            return new Result(Outcome.SUCCESS);
        }

        /** The work is run again after its backoff delay. */
        public static Result retry() {
            return new Result(Outcome.RETRY);
        }

        public static Result failure() {
            return new Result(Outcome.FAILURE);
        }

        @Override
        public String toString() {
            return "Result." + outcome;
        }
    }
}
