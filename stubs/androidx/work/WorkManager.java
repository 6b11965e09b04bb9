// Stand-in for androidx.work's WorkManager (no registry serves androidx.work as a jar). It runs the
// enqueued work in this process, on its own background threads: after the initial delay, and once
// the network is up when the constraints ask for it, it builds the worker from the request's class
// with the request's input data and runs doWork(). A retry result runs the work again after its
// backoff delay. Unlike the real library it keeps no work across a process restart.
package androidx.work;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class WorkManager {
    private static final String TAG = "WorkManager";
    private static final long NETWORK_RECHECK_MILLIS = 30_000L;
    private static final long MAX_BACKOFF_MILLIS = 5 * 60 * 60 * 1000L;
    private static WorkManager instance;

    private final Context appContext;
    private final ScheduledExecutorService executor;
    // All work known to this process, in enqueue order; finished work is dropped at the next enqueue.
    private final Map<UUID, Job> jobs = new LinkedHashMap<>();
    private final Map<String, UUID> uniqueWork = new HashMap<>();

    private WorkManager(Context context) {
        Context app = context.getApplicationContext();
        this.appContext = app != null ? app : context;
        this.executor = new ScheduledThreadPoolExecutor(2, runnable -> {
            Thread thread = new Thread(runnable, "WorkManager-worker");
            thread.setDaemon(true);
            return thread;
        });
    }

    public static synchronized WorkManager getInstance(Context context) {
        if (instance == null) {
            instance = new WorkManager(context);
        }
        return instance;
    }

    public synchronized void enqueue(WorkRequest request) {
        for (Iterator<Job> it = jobs.values().iterator(); it.hasNext(); ) {
            if (it.next().state.isFinished()) {
                it.remove();
            }
        }
        Job job = new Job(request);
        jobs.put(request.id, job);
        job.schedule(request.initialDelayMillis);
    }

    public synchronized void enqueueUniqueWork(String uniqueWorkName, ExistingWorkPolicy existingWorkPolicy, OneTimeWorkRequest request) {
        UUID existingId = uniqueWork.get(uniqueWorkName);
        Job existing = existingId == null ? null : jobs.get(existingId);
        if (existing != null && !existing.state.isFinished()) {
            if (existingWorkPolicy == ExistingWorkPolicy.KEEP) {
                return;
            }
            existing.cancel();
        }
        uniqueWork.put(uniqueWorkName, request.id);
        enqueue(request);
    }

    public synchronized void cancelUniqueWork(String uniqueWorkName) {
        UUID id = uniqueWork.remove(uniqueWorkName);
        if (id != null) {
            cancelWorkById(id);
        }
    }

    public synchronized void cancelAllWorkByTag(String tag) {
        for (Job job : jobs.values()) {
            if (job.request.tags.contains(tag)) {
                job.cancel();
            }
        }
    }

    public synchronized void cancelWorkById(UUID id) {
        Job job = jobs.get(id);
        if (job != null) {
            job.cancel();
        }
    }

    /** The work tagged so, as known when called; the future is already done. */
    public synchronized Future<List<WorkInfo>> getWorkInfosByTag(String tag) {
        List<WorkInfo> infos = new ArrayList<>();
        for (Job job : jobs.values()) {
            if (job.request.tags.contains(tag)) {
                infos.add(new WorkInfo(job.request.id, job.state, job.request.tags));
            }
        }
        FutureTask<List<WorkInfo>> future = new FutureTask<>(() -> infos);
        future.run();
        return future;
    }

    private boolean networkConnected() {
        ConnectivityManager connectivity = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    private final class Job implements Runnable {
        final WorkRequest request;
        volatile WorkInfo.State state = WorkInfo.State.ENQUEUED;
        int runAttemptCount;
        ScheduledFuture<?> pending;
        Worker worker;

        Job(WorkRequest request) {
            this.request = request;
        }

        // Called with the WorkManager lock held.
        void schedule(long delayMillis) {
            pending = executor.schedule(this, delayMillis, TimeUnit.MILLISECONDS);
        }

        // Called with the WorkManager lock held.
        void cancel() {
            if (state.isFinished()) {
                return;
            }
            state = WorkInfo.State.CANCELLED;
            if (pending != null) {
                pending.cancel(false);
            }
            if (worker != null) {
                worker.stopped = true;
            }
        }

        @Override
        public void run() {
            Worker running;
            synchronized (WorkManager.this) {
                if (state != WorkInfo.State.ENQUEUED) {
                    return;
                }
                if (request.constraints.requiredNetworkType == NetworkType.CONNECTED && !networkConnected()) {
                    schedule(NETWORK_RECHECK_MILLIS);
                    return;
                }
                try {
                    running = request.workerClass.getConstructor(Context.class, WorkerParameters.class)
                            .newInstance(appContext, new WorkerParameters(request.inputData, request.tags));
                } catch (ReflectiveOperationException e) {
                    Log.e(TAG, "Could not build worker " + request.workerClass.getName(), e);
                    state = WorkInfo.State.FAILED;
                    return;
                }
                worker = running;
                state = WorkInfo.State.RUNNING;
            }

            Worker.Result result;
            try {
                result = running.doWork();
            } catch (Throwable t) {
                Log.e(TAG, "Worker " + request.workerClass.getName() + " threw", t);
                result = Worker.Result.failure();
            }

            synchronized (WorkManager.this) {
                worker = null;
                if (state == WorkInfo.State.CANCELLED) {
                    return;
                }
                if (result == null || result.outcome == Worker.Result.Outcome.FAILURE) {
                    state = WorkInfo.State.FAILED;
                } else if (result.outcome == Worker.Result.Outcome.SUCCESS) {
                    state = WorkInfo.State.SUCCEEDED;
                } else {
                    runAttemptCount++;
                    state = WorkInfo.State.ENQUEUED;
                    schedule(backoffMillis());
                }
            }
        }

        private long backoffMillis() {
            long delay = request.backoffPolicy == BackoffPolicy.LINEAR
                    ? request.backoffDelayMillis * runAttemptCount
                    : request.backoffDelayMillis << Math.min(runAttemptCount - 1, 20);
            return Math.min(delay, MAX_BACKOFF_MILLIS);
        }
    }
}
