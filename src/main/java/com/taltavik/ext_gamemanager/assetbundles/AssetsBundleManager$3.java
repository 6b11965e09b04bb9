package com.taltavik.ext_gamemanager.assetbundles;

import com.badlogic.gdx.Gdx;

/**
 * Queues a background preload of one bundle so that only one preload thread runs at a time.
 */
class AssetsBundleManager$3 implements Runnable {
    public String bundleName;

    @Override
    public void run() {
        // After the preload, the worker posts back to the main thread, which removes this task and
        // starts the next queued one.
        Runnable preloadRunnable = new Runnable() {
            public void run() {
                try {
                    if (!AssetsBundleManager.isPreloaded(AssetsBundleManager$3.this.bundleName)) {
                        AssetsBundleManager.preloadAndCheck(AssetsBundleManager$3.this.bundleName, true);
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                }

                // On the main thread, drop this task from the queue and start the next pending one
                Runnable preloadRunnable = this;
                Gdx.app.postRunnable(new Runnable() {
                    public void run() {
                        // The finished task is removed before the next is started, so the
                        // queue head is always the task that is running.
                        AssetsBundleManager.pendingQueue.remove(preloadRunnable);
                        if (AssetsBundleManager.pendingQueue.size() > 0) {
                            new Thread((Runnable) AssetsBundleManager.pendingQueue.get(0)).start();
                        }
                    }
                });
            }
        };

        // An empty queue means no preload is running, so this one starts at once; otherwise it
        // waits its turn in the queue.
        if (AssetsBundleManager.pendingQueue.size() == 0) {
            AssetsBundleManager.pendingQueue.add(preloadRunnable);
            new Thread(preloadRunnable).start();
        } else {
            AssetsBundleManager.pendingQueue.add(preloadRunnable);
        }
    }
}
