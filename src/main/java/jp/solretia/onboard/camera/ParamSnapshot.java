package jp.solretia.onboard.camera;

/**
 * Holder for one int parameter's range, step, default and current value; all zero on construction.
 */
public class ParamSnapshot {
    public int minValue;
    public int maxValue;
    public int stepValue;
    public int defaultValue;
    public int currentValue;

    public ParamSnapshot() {
        reset();
    }

    /**
     * Copy constructor; x must not be null.
     */
    public ParamSnapshot(ParamSnapshot x) {
        reset();
        copyFrom(x);
    }

    public void reset() {
        minValue = 0;
        maxValue = 0;
        stepValue = 0;
        defaultValue = 0;
        currentValue = 0;
    }

    public void copyFrom(ParamSnapshot x) {
        minValue = x.minValue;
        maxValue = x.maxValue;
        stepValue = x.stepValue;
        defaultValue = x.defaultValue;
        currentValue = x.currentValue;
    }
}
