/*
 * Holds one static Activity reference shared across the app.
 */
package net.fennotia.www.hcb_queuing_machine;

import android.app.Activity;

public class StartActivity {
    public static Activity activity;//全局保存的Activity引用
}
