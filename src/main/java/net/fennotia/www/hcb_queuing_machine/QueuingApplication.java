/*
 * On every process start, first initializes xUtils with this Application, then starts MyService.
 */
package net.fennotia.www.hcb_queuing_machine;

import android.app.Application;
import android.content.Intent;

import net.fennotia.www.hcb_queuing_machine.hcb409.MyService;

import org.xutils.x;

public class QueuingApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        //启动守护服务
        startService(new Intent(this, MyService.class));
    }
}
