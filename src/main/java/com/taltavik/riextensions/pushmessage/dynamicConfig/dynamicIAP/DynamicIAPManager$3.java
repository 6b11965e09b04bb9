/*
 * Runnable that runs the server check on the held manager when a pending product list exists and a
 * request id is set, then clears both; any exception is printed.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

class DynamicIAPManager$3 implements Runnable {
    public DynamicIAPManager manager;

    @Override
    public void run() {
        try {
            if (DynamicIAPManager.pendingProducts != null && !DynamicIAPManager.pendingRequestId.equals("")) {
                DynamicIAPManager.runServerCheckOn(manager);
            }

            DynamicIAPManager.pendingRequestId = "";
            DynamicIAPManager.pendingProducts.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
