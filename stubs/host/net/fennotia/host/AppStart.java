// The start: runs the app under Robolectric as its Android host, with the management-server
// stand-in on a free loopback port as the JVM's HTTP proxy. Commands come from standard input, one a
// line (keys TEXT, click ID, wait MS, push JSON, usb DIR); after each, the foreground screen is printed.
package net.fennotia.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    public static void main(String[] args) throws Exception {
        ServerStub server = new ServerStub(new File("stubs/server"));
        server.useAsProxy();
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Host host = new Host();
        host.launch();
        host.waitMs(2000); // the device shows the app
        System.out.print(host.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] command = line.trim().split(" ", 2);
            String arg = command.length > 1 ? command[1] : "";
            System.out.println("> " + line.trim());
            try {
                switch (command[0]) {
                    case "keys": host.keys(arg.replace("\\n", "\n").replace("\\b", "\b")); break;
                    case "click": host.click(arg); break;
                    case "wait": host.waitMs(Long.parseLong(arg)); break;
                    case "push": host.push(arg); break;
                    case "usb": host.usb(new File(arg).getAbsoluteFile()); break;
                    case "": break;
                    default: System.out.println("unknown command: " + command[0]);
                }
            } catch (RuntimeException e) {
                e.printStackTrace(System.out);
            }
            System.out.print(host.screen());
        }
    }
}
