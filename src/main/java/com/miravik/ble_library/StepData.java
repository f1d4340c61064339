/*
 * Holds one step-data reading decoded from a device packet. The step count is an int, while
 * calories (already divided by 10) and distance are kept as strings.
 */
package com.miravik.ble_library;

public class StepData {
    private int stepsum;
    private String Kcal;
    private String mile;

    public int getStepsum() {
        return stepsum;
    }

    public void setStepsum(int stepsum) {
        this.stepsum = stepsum;
    }

    public String getKcal() {
        return Kcal;
    }

    public void setKcal(String kcal) {
        Kcal = kcal;
    }

    public String getMile() {
        return mile;
    }

    public void setMile(String mile) {
        this.mile = mile;
    }
}
