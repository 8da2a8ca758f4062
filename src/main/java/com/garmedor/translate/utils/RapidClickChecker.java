/*
 * Reports whether this call comes within 1000 ms of the previous call made anywhere in the
 * process, then records the current time.
 */
package com.garmedor.translate.utils;

public class RapidClickChecker {
    private static long lastCheckTime;

    public synchronized static boolean isRapidClick() {
        boolean isRapid = false;
        long curTime = System.currentTimeMillis();
        // Example: calls at 5000 and 5800 ms make the second one rapid.
        if (curTime - lastCheckTime <= 1000) {
            isRapid = true;
        }
        lastCheckTime = curTime;

        return isRapid;
    }
}
