/*
 * Converts between dp and pixels using the display density, and reads the screen size in pixels.
 */
package bao.account.mobileauth;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {
    /** dp 转 px */
    public static int dp2px(Context context, float dpValue) {
        final float scale;
        try {
            scale = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            // If the density can't be read, the dp value is returned truncated, as if the density
            // were 1.
            return (int) dpValue;
        }
        // Adds 0.5 before truncating to round to nearest: 15 dp at density 1.5 gives 22.5 + 0.5 =
        // 23 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /** 获取手机屏幕高度 */
    public static int getPhoneHeightPixels(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // With no window manager the fresh DisplayMetrics stays unfilled and 0 is returned; the
        // width method behaves the same way.
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }
        return displayMetrics.heightPixels;
    }

    /** 获取手机屏幕宽度 */
    public static int getPhoneWidthPixels(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }
        return displayMetrics.widthPixels;
    }

    /** px 转 dp */
    public static int px2dp(Context context, float pxValue) {
        float scale;
        try {
            scale = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return (int) pxValue;
        }
        // Uses the same rounding and fallback as dp2px: 1080 px at density 3 gives 360 dp.
        return (int) (pxValue / scale + 0.5f);
    }
}
