/*
 * Measures how long LogEvent.writeLogEntry takes. It starts the LogManager first, then writes one
 * hundred thousand WARNING entries for the security component. It prints the start and end
 * wall-clock times, the total, and the average milliseconds per call, then stops the manager.
 */
package com.valvatia.appserver.logmanager;

import java.util.Date;

/**
 * Measures the time taken to write log entries through LogEvent.
 *
 */
public class PerfTest_LogEvent {

    private final static int TEST_RUNS = 100000;
    private final static int FLUSH_FREQUENCY = 500;

    static {

        // Set in the static block so the property exists before LogManager or LogEvent load their
        // configuration.
        System.setProperty("valvatia.rootDirectory","..");

    }

    public static void main(String[] args) {
        PerfTest_LogEvent test = new PerfTest_LogEvent();
        test.init();
        test.runTest();
    }

    void runTest() {

        String message = "Start of LogEvent performance test";
        Date date = new Date();
        long startMillis = date.getTime();
        System.out.println("Date: " + String.valueOf(date) + "   " + message);
        System.out.flush();

        for (int i=0; i<TEST_RUNS; i++) {
            LogEvent.writeLogEntry( Severity.WARNING, Component.SECURITY, "LOG_TEST_101");
        }

        message = "End of LogEvent performance test";
        date = new Date();
        long endMillis = date.getTime();
        System.out.println("Date: " + String.valueOf(date) + "   " + message);
        System.out.println("Number of test runs: " + String.valueOf(TEST_RUNS) );
        System.out.println("Flush issued every " + String.valueOf(FLUSH_FREQUENCY) + " runs");

        long totalMillis = endMillis - startMillis;
        System.out.println("Total milliseconds: " + String.valueOf(totalMillis) + " runs");

        // For example, 2500 total milliseconds over 100000 runs gives 0.025 ms per call.
        float avgMillis = ( (float) totalMillis ) / ( (float) TEST_RUNS );
        message = "Average LogEvent time (millis): " + String.valueOf(avgMillis);
        System.out.println(message);

        System.out.flush();
        LogManager.stop();

    }

    void init() {
        // Creating the manager here starts its threads before timing begins, so startup is not
        // counted.
        LogManager.getHandle();
    }
}
