package cn.com.lordelor.mlpg.toolbox;

/**
 * Dimension conversion utilities
 */
public class Utils {

    /**
     * Converts dp to pixels for the given display density, rounded to the nearest pixel. For
     * example 24 dp at density 1.5 gives 36.
     */
    public static int dip2px(float density, float dpValue) {
        return (int) (dpValue * density + 0.5f);
    }
}
