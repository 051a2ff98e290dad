/*
 * Activity that turns numeric keypad key releases into digits appended to the shared
 * Main409Activity.inputcontent, which this activity and Main409Activity both use.
 */
package net.fennotia.utils;

import android.app.Activity;
import android.view.KeyEvent;

import net.fennotia.www.hcb_queuing_machine.hcb409.Main409Activity;

public class NumberInput extends Activity {
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Each keypad digit from 0 to 9 appends its own character on release; the event still goes
        // on to the base handler afterwards.
        switch (keyCode) {
            case KeyEvent.KEYCODE_NUMPAD_0:
                Main409Activity.inputcontent.append("0");
                break;
            case KeyEvent.KEYCODE_NUMPAD_1:
                Main409Activity.inputcontent.append("1");
                break;
            case KeyEvent.KEYCODE_NUMPAD_2:
                Main409Activity.inputcontent.append("2");
                break;
            case KeyEvent.KEYCODE_NUMPAD_3:
                Main409Activity.inputcontent.append("3");
                break;
            case KeyEvent.KEYCODE_NUMPAD_4:
                Main409Activity.inputcontent.append("4");
                break;
            case KeyEvent.KEYCODE_NUMPAD_5:
                Main409Activity.inputcontent.append("5");
                break;
            case KeyEvent.KEYCODE_NUMPAD_6:
                Main409Activity.inputcontent.append("6");
                break;
            case KeyEvent.KEYCODE_NUMPAD_7:
                Main409Activity.inputcontent.append("7");
                break;
            case KeyEvent.KEYCODE_NUMPAD_8:
                Main409Activity.inputcontent.append("8");
                break;
            case KeyEvent.KEYCODE_NUMPAD_9:
                Main409Activity.inputcontent.append("9");
                break;
            // Num Lock is consumed here: returning true skips the base handler and appends
            // nothing.
            case KeyEvent.KEYCODE_NUM_LOCK:
                return true;

            default:
                break;
        }
        // Digit keys and any other key reach the base Activity handling, whose return value is
        // passed back to the caller.
        return super.onKeyUp(keyCode, event);
    }
}
