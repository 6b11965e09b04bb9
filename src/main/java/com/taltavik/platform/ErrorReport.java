/*
 * Plain data with no behaviour, filled through its public fields.
 */
package com.taltavik.platform;

/**
 * One error queued in PlatformService.errorReports for the error-report thread to send.
 */
public class ErrorReport {
    public String title;
    public Throwable exception;
}
