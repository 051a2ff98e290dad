/*
 * Runs a shell command through su so it executes with root rights; reboot is the only caller and
 * ignores the result.
 */
package net.fennotia.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Device Shell
 * <p>
 * 执行linux命令
 */
public class DeviceShell {

    public static void reboot() {
        rootExec("reboot");
    }

    /**
     * Writes the command and then exit to su's input; exit ends the shell so the read loop reaches
     * end of stream and waitFor returns. The method returns true only on exit status 0, and false
     * on any I/O error or interruption. Once started, the process is destroyed in every case.
     */
    private static boolean rootExec(String cmd) {
        Process process = null;
        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime().exec("su");
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            os = new DataOutputStream(process.getOutputStream());

            os.writeBytes(cmd + "\n");
            os.flush();
            os.writeBytes("exit\n");
            os.flush();

            String line = null;
            while ((line = in.readLine()) != null) {
                System.out.println(line);
            }

            int result = process.waitFor();
            if (result == 0) {
                return true;
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }

        return false;
    }
}
