/*
 * Runs a test loop that, until its alive flag is cleared, pauses, then writes one message at each
 * level from fatal to debug to a log4j Category and one info message to a LogCategory, skipping
 * either one that was never set.
 */
package com.valvatia.appserver.log4j;

import org.apache.log4j.Category;

public class TestThread extends Thread {

    private Object lock = new Object();
    private boolean isAlive = true;
    private Category cat = null;
    private LogCategory bowcat = null;

    public TestThread() {
        this("test thread");
    }

    public TestThread(String name) {
        setName(name);
    }

    public void setCategory(Category cat) {
        this.cat = cat;
    }

    public void setBowCategory(LogCategory bowcat) {
        this.bowcat = bowcat;
    }

    public void setIsAlive(boolean isAlive) {
        this.isAlive = isAlive;
    }

    public void run() {
        System.out.println(getName() + " started");
        // The flag is checked only once per round, so after setIsAlive(false) the current pause
        // and round of messages still complete.
        while (isAlive) {
            try {
                synchronized (lock) {
                    // Nothing in this class calls notify on lock, so this wait acts as a 1.5
                    // second pause between rounds.
                    lock.wait(1500);
                }
                if (cat != null) {
                    cat.fatal("fatal log");
                    cat.error("error log");
                    cat.warn("warn log");
                    cat.info("info log");
                    cat.debug("debug log");
                }
                if (bowcat != null) {
                    bowcat.info("info log");
                }
            } catch (Exception e) {
                // Any exception, such as an interrupt during the wait, is printed and the loop
                // carries on.
                System.out.println("Defalut Dialog Driver throws exception");
                e.printStackTrace();
            }
        }
        System.out.println(getName() + " ended");
    }

    public static void main(String[] args) {
        new TestThread().start();
    }
}
