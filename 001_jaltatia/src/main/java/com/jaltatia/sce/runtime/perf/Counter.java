/*
 * Builds running statistics for one named series of samples: the count, minimum, maximum, mean and
 * population standard deviation, all updated step by step in synchronized methods.
 */
package com.jaltatia.sce.runtime.perf;

import com.jaltatia.sce.runtimecommon.ICounter;

public class Counter implements ICounter {
    private double min;

    private double max;

    private double average;

    private double totalSamples;

    /**
     * Sum of squared samples, used with the mean to derive variance as mean of squares minus
     * squared mean.
     */
    private double totalTimeSquaresSum;

    private double standardDeviation;

    private double totalTime;

    private String name;

    public Counter(String name) {
        this.name = name;
        clear();
    }

    public synchronized void update(double value) {
        totalSamples = totalSamples + 1;

        min = Math.min(value, min);
        max = Math.max(value, max);

        totalTime = totalTime + value;
        totalTimeSquaresSum = totalTimeSquaresSum + value * value;

        average = totalTime / totalSamples;
        // For example, samples 2 and 4 give a sum of squares of 20, so 20/2 - 3*3 = 1 and the
        // deviation is 1.
        standardDeviation = Math.sqrt((totalTimeSquaresSum / totalSamples) - average * average);

    }

    public synchronized void clear() {
        // These start values act as empty markers, so the first update replaces both; getMin
        // reports -1 until a sample arrives.
        max = -1;
        min = Double.MAX_VALUE;
        totalSamples = 0;
        totalTimeSquaresSum = 0.0;
        average = 0.0;
        standardDeviation = 0.0;
        totalTime = 0.0;
    }

    public synchronized String getName() {
        return name;
    }

    public synchronized double getAverage() {
        return average;
    }

    public synchronized double getMax() {
        return max;
    }

    public synchronized double getMin() {
        if (min == Double.MAX_VALUE) {
            return -1;
        }
        return min;
    }

    public synchronized double getStandardDeviation() {
        return standardDeviation;
    }

    public synchronized double getTotalSamples() {
        return totalSamples;
    }

}
