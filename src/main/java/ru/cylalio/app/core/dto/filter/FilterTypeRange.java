package ru.cylalio.app.core.dto.filter;

/**
 * A range filter (size or price): its bounds, the chosen part of it and the unit shown after the
 * numbers.
 */
public class FilterTypeRange {
    private String rangeTitle;

    private int min;

    private int max;

    private int selectedMin;

    private int selectedMax;

    public String getRangeTitle() {
        return rangeTitle;
    }

    public void setRangeTitle(String rangeTitle) {
        this.rangeTitle = rangeTitle;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getSelectedMin() {
        return selectedMin;
    }

    public void setSelectedMin(int selectedMin) {
        this.selectedMin = selectedMin;
    }

    public int getSelectedMax() {
        return selectedMax;
    }

    public void setSelectedMax(int selectedMax) {
        this.selectedMax = selectedMax;
    }
}
