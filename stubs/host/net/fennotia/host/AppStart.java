// The start: runs the app under Robolectric as its Android host, with the management-server
// stand-in on a free loopback port as the JVM's HTTP proxy. Commands come from standard input, one a
// line (keys TEXT, click ID, back, home, network on|off, card TEXT, wait MS, push JSON, usb DIR); after
// each, what the host saw and the foreground screen are printed.
package net.fennotia.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final String END = new String("end of input");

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
        // the device runs on while it waits for input: LAN datagrams and timers are served meanwhile
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String read;
                while ((read = in.readLine()) != null) {
                    lines.add(read);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();
        String line;
        while ((line = lines.poll(50, TimeUnit.MILLISECONDS)) != END) {
            if (line == null) {
                host.waitMs(50);
                continue;
            }
            String[] command = line.trim().split(" ", 2);
            String arg = command.length > 1 ? command[1] : "";
            System.out.println("> " + line.trim());
            try {
                switch (command[0]) {
                    case "keys": host.keys(arg.replace("\\n", "\n").replace("\\b", "\b")); break;
                    case "click": host.click(arg); break;
                    case "back": host.back(); break;
                    case "home": host.home(); break;
                    case "network": host.setOnline(!arg.equals("off")); break;
                    case "card": host.card(arg); break;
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
