/*
 * Holds the server's resource and API base addresses, the endpoint addresses built from the API
 * base, and a table of integer key codes grouped under KeyValue. Everything is static, so callers
 * read the values without an instance. The push receiver prepends the resource base to relative
 * video paths.
 */
package net.fennotia.www.hcb_queuing_machine.hcb409;

public class GetConfig {
    public static String RES_URL = "http://queue-server.example/Uploads/";
    public static String API_URL ="http://queue-server.example/index.php/API/";

    /**
     * Each endpoint is concatenated once, when the class is initialised, so assigning a new
     * API_URL afterwards does not change these strings.
     */
    public static String api_device = API_URL + "Device/device";
    public static String check_update = API_URL + "App/checkUpdate";
    public static String removeBusinessVideoFromPlaylist=API_URL + "App/removeBusinessVideoFromPlaylist";
    public static String deviceCallReport = API_URL + "App/deviceCallReport";
    public static String deviceCallReportEx = API_URL + "App/deviceCallReportEx";
    public static String keyboardAddr = API_URL + "Device/keyboardAddr";
    public static String deviceHeartBeat = API_URL + "Device/deviceHeartBeat";
    public static String deviceCall = API_URL + "App/deviceCall";

    /**
     * The constants here are compile-time values, so they are read as GetConfig.KeyValue.F1
     * without ever creating an instance of this inner class.
     */
    public final class KeyValue {
        public static final int F1 = 29;
        public static final int F2 = 30;
        public static final int F3 = 31;
        /**
         * These digit codes are consecutive, so a code in this group maps to its digit as code
         * minus N_0. For example, N_5 = 12 and 12 - 7 = 5.
         */
        public static final int N_0 = 7;
        public static final int N_1 = 8;
        public static final int N_2 = 9;
        public static final int N_3 = 10;
        public static final int N_4 = 11;
        public static final int N_5 = 12;
        public static final int N_6 = 13;
        public static final int N_7 = 14;
        public static final int N_8 = 15;
        public static final int N_9 = 16;
        public static final int N_BACK = 67;
        public static final int N_ENTER = 66;
        /**
         * The second digit group is also consecutive, giving digit = code minus NUMBER_0. For
         * example, NUMBER_9 = 153 and 153 - 144 = 9.
         */
        public static final int NUMBER_0 = 144;
        public static final int NUMBER_1 = 145;
        public static final int NUMBER_2 = 146;
        public static final int NUMBER_3 = 147;
        public static final int NUMBER_4 = 148;
        public static final int NUMBER_5 = 149;
        public static final int NUMBER_6 = 150;
        public static final int NUMBER_7 = 151;
        public static final int NUMBER_8 = 152;
        public static final int NUMBER_9 = 153;
        /**
         * NUMBER_BACK and NUMBER_ENTER equal N_BACK and N_ENTER (67 and 66), so a switch over
         * these constants cannot list both names of a pair as separate cases.
         */
        public static final int NUMBER_BACK = 67;
        public static final int NUMBER_DEL = 158;
        public static final int NUMBER_ENTER = 66;
        public static final int NUMBER_ENTER1 = 160;
        public static final int NUMBER_LOCK = 143;
        public static final int NUMBER_MI = 155;
        public static final int NUMBER_PLUS = 157;
        public static final int NUMBER_REDUCE = 156;
        public static final int NUMBER_XIEGANG = 154;
    }
}
