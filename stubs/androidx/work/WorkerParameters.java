// Stand-in for androidx.work's WorkerParameters (no registry serves androidx.work as a jar): what
// WorkManager hands a worker it builds.
package androidx.work;

import java.util.Set;

public final class WorkerParameters {
    final Data inputData;
    final Set<String> tags;

    WorkerParameters(Data inputData, Set<String> tags) {
        this.inputData = inputData;
        this.tags = tags;
    }
}
