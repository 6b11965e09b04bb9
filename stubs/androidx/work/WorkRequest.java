// Stand-in for androidx.work's WorkRequest (no registry serves androidx.work as a jar): a worker
// class to run, with its input, tags, constraints, delay and retry backoff.
package androidx.work;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public abstract class WorkRequest {
    static final long DEFAULT_BACKOFF_DELAY_MILLIS = 30_000L;

    final UUID id = UUID.randomUUID();
    final Class<? extends Worker> workerClass;
    final Data inputData;
    final Set<String> tags;
    final Constraints constraints;
    final long initialDelayMillis;
    final BackoffPolicy backoffPolicy;
    final long backoffDelayMillis;

    WorkRequest(Builder<?, ?> builder) {
        this.workerClass = builder.workerClass;
        this.inputData = builder.inputData;
        this.tags = Collections.unmodifiableSet(new LinkedHashSet<>(builder.tags));
        this.constraints = builder.constraints;
        this.initialDelayMillis = builder.initialDelayMillis;
        this.backoffPolicy = builder.backoffPolicy;
        this.backoffDelayMillis = builder.backoffDelayMillis;
    }

    public abstract static class Builder<B extends Builder<B, W>, W extends WorkRequest> {
        final Class<? extends Worker> workerClass;
        final Set<String> tags = new LinkedHashSet<>();
        Data inputData = Data.EMPTY;
        Constraints constraints = Constraints.NONE;
        long initialDelayMillis;
        BackoffPolicy backoffPolicy = BackoffPolicy.EXPONENTIAL;
        long backoffDelayMillis = DEFAULT_BACKOFF_DELAY_MILLIS;

        Builder(Class<? extends Worker> workerClass) {
            this.workerClass = workerClass;
            // Every work is also tagged with its worker's class name.
            tags.add(workerClass.getName());
        }

        abstract B getThis();

        abstract W buildInternal();

        public final B setInputData(Data inputData) {
            this.inputData = inputData;
            return getThis();
        }

        public final B addTag(String tag) {
            tags.add(tag);
            return getThis();
        }

        public final B setConstraints(Constraints constraints) {
            this.constraints = constraints;
            return getThis();
        }

        public final B setInitialDelay(long duration, TimeUnit timeUnit) {
            this.initialDelayMillis = timeUnit.toMillis(duration);
            return getThis();
        }

        public final B setBackoffCriteria(BackoffPolicy backoffPolicy, long backoffDelay, TimeUnit timeUnit) {
            this.backoffPolicy = backoffPolicy;
            this.backoffDelayMillis = timeUnit.toMillis(backoffDelay);
            return getThis();
        }

        public final W build() {
            return buildInternal();
        }
    }
}
