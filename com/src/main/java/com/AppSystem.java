/*
 * Collects static helpers that act on the single activity held in MainActivity.activity: dialogs,
 * pickers, timers, intents, device and push settings, text measuring, hashing, JSON conversion and
 * file work. Relative file paths are resolved under MainActivity.appDir, and most readers look on
 * disk first and fall back to the APK assets when the path is missing there. JSON text is turned
 * into nested HashMaps (arrays become maps keyed 1, 2, 3… and numbers become Doubles) by
 * JsonDecode/appjDecode, and turned back by appJsonEncode/appjEncode. Static fields carry state
 * between calls: key specs, orientation and sensor flags, and one reused Toast. appGenAnimate
 * opens an animation batch that a later appDoAnimate commits.
 */
package com;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.draberia.baseproject.util.DeviceUtil;
import com.draberia.baseproject.mqtt.DLPushService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.spec.SecretKeySpec;

import org.json.simple.JSONArray;
import org.json.simple.JSONAware;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.vudroid.pdfdroid.PdfViewerActivity;

/**
 * All members are static, and most methods reach the activity, its assets or appDir through
 * MainActivity, so those must be set before any of them runs.
 */
public class AppSystem {
    /**
     * DESede key spec written by appDes3_Set_Key.
     */
    private static SecretKeySpec key;
    /**
     * DES key spec written by appDes_Set_Key.
     */
    private static SecretKeySpec deskey;
    /**
     * Reassigned on each appVibrate call.
     */
    private static Vibrator vibrator = null;
    /**
     * Set by appSetShakeFunction; true for any argument whose integer part is non-zero.
     */
    public static boolean ifSensorFunction = false;
    /**
     * While true, appSetOrientation ignores requests so the sensor orientation set by
     * appSetScreenChangCallBack stays in force.
     */
    public static boolean ifScreenChangCallBack = false;
    public static Boolean ifPopCanvas = false;
    public static int sbar;
    public static View v;
    public static Dialog al;

    /**
     * Returns null when parsing fails (the ParseException is only printed) and also when the
     * top-level value is a scalar: "5" parses to a Long, which is not JSONAware, so no map is
     * built.
     */
    public static HashMap JsonDecode(String jsonString) {
        HashMap map = null;
        Object obj = null;
        try {
            JSONParser parser = new JSONParser();
            obj = parser.parse(jsonString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (obj instanceof JSONAware)
            map = appjDecode((JSONAware) obj);
        return map;
    }

    /**
     * With an empty confirmButton a single button uses AlertButtonListener; otherwise the button
     * text goes on the positive slot with AlertCancelListener and the confirmButton text on the
     * negative slot with AlertConfirmListener. A null confirmButton throws NullPointerException at
     * equals.
     */
    public static void appAlert(String message, String button, String confirmButton, String title) {
        if (confirmButton.equals(""))
            new AlertDialog.Builder(MainActivity.activity).setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(button, new AlertButtonListener())
                    .show();
        else
            new AlertDialog.Builder(MainActivity.activity).setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(button, new AlertCancelListener())
                    .setNegativeButton(confirmButton, new AlertConfirmListener())
                    .show();
    }

    /**
     * The decoded bytes are read as UTF-8, so input that is not valid UTF-8 text comes back with
     * replacement characters instead of failing.
     */
    public static String appBase64Decode(String text) {
        String decoded = null;
        try {
            decoded = new String(Base64Codec.decode(text), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decoded;
    }

    /**
     * Text is encoded as UTF-8 bytes before Base64, so non-ASCII characters take several bytes
     * each.
     */
    public static String appBase64Encode(String text) {
        String encoded = null;
        try {
            encoded = Base64Codec.encode(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encoded;
    }

    /**
     * Each byte becomes exactly two lowercase hex digits: masking to 0–255 and OR-ing 0xFFFFFF00
     * forces eight digits, and substring(6) keeps the last two. Byte 0x0A gives "ffffff0a", then
     * "0a", so the leading zero survives.
     */
    public static String appByteToString(byte[] b) {
        StringBuffer sBuffer = new StringBuffer();
        for (byte temp : b)
            sBuffer.append(Integer.toHexString(temp & 0x000000FF | 0xFFFFFF00).substring(6));
        return sBuffer.toString();
    }

    /**
     * ACTION_CALL dials straight away rather than opening the dialer, so the app needs the
     * CALL_PHONE permission or startActivity throws SecurityException.
     */
    public static void appCall(String number) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + number));
        MainActivity.activity.startActivity(intent);
    }

    /**
     * Copies depth first and stops at the first failure, returning false and leaving a partial
     * copy. mkdirs returns false when dest already exists, so copying a directory onto an existing
     * one fails. A src that is neither file nor directory returns true without copying.
     */
    public static boolean appCopyDir(File src, File dest) {
        if (src.isDirectory()) {
            if (!dest.mkdirs())
                return false;
            File files[] = src.listFiles();
            for (File f : files) {
                File copiedFile = new File(dest, f.getName());
                if (!appCopyDir(f, copiedFile)) {
                    return false;
                }
            }
        } else if (src.isFile()) {
            try {
                appForTransfer(src, dest);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    public static long appDateIntervalFromNow(int YYYY, int MM, int dd) {
        // Date's constructor counts years from 1900 and months from 0, so the 1-based MM is
        // reduced by one.
        Date date_to = new Date(YYYY - 1900, MM - 1, dd);
        Date date_from;
        Time t = new Time();
        t.setToNow();
        // Time.month is already 0-based, so it is passed unchanged; both dates fall at local
        // midnight, so the difference is a whole number of days.
        date_from = new Date(t.year - 1900, t.month, t.monthDay);
        // A target one day ahead gives 86,400,000 ms / 86,400,000 = 1; past dates give negative
        // results.
        return (date_to.getTime() - date_from.getTime()) / (1000 * 24 * 60 * 60);
    }

    /**
     * Same as appDateIntervalFromNow but in seconds; "now" is taken at minute precision, so the
     * current seconds are ignored on both sides.
     */
    public static long appDateIntervalFromNowSecond(int YYYY, int MM, int dd, int HH, int mm) {
        Date date_to = new Date(YYYY - 1900, MM - 1, dd, HH, mm);
        Date date_from;
        Time t = new Time();
        t.setToNow();
        date_from = new Date(t.year - 1900, t.month, t.monthDay, t.hour, t.minute);
        return (date_to.getTime() - date_from.getTime()) / (1000);
    }

    public static void appDatePicker() {
        Time t = new Time();
        t.setToNow();
        // DatePickerDialog expects a 0-based month, which Time.month already is.
        new DatePickerDialog(MainActivity.activity, new DatePickerListener(), t.year, t.month, t.monthDay).show();
    }

    /**
     * Each call creates its own java.util.Timer, and so its own thread, and runs a one-shot
     * DelayTask after duration milliseconds; fractional durations are truncated by longValue.
     */
    public static void appDelay(Number duration, String callName) {
        java.util.Timer tmr = new java.util.Timer();
        tmr.schedule(new DelayTask(callName), duration.longValue());
    }

    public static void appDeleteFile(String filePath) {
        // The path is taken relative to appDir; no asset fallback applies.
        filePath = MainActivity.appDir + '/' + filePath;
        appDeletefile(new File(filePath));
    }

    /**
     * Children are removed first because File.delete fails on a non-empty directory. A missing
     * path is neither directory nor file, so nothing happens; delete results are not checked.
     */
    public static void appDeletefile(File delpath) {
        if (delpath.isDirectory()) {
            File[] files = delpath.listFiles();
            for (int i = 0; i < files.length; i++) {
                appDeletefile(files[i]);
            }
            delpath.delete();
        }
        if (delpath.isFile()) {
            delpath.delete();
        }
    }

    /**
     * Takes the first eight UTF-8 bytes of str, zero padding shorter input: "abc" becomes 61 62 63
     * 00 00 00 00 00. On any exception the trace is printed and the previous key stays.
     */
    public static void appDes3_Set_Key(String str) {
        try {
            byte[] keybyte = str.getBytes("UTF-8");
            byte[] keyValue = new byte[8];
            System.arraycopy(keybyte, 0, keyValue, 0, Math.min(keybyte.length, keyValue.length));
            key = new SecretKeySpec(keyValue, "DESede");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a DES spec in deskey; on any exception the trace is printed and the previous deskey
     * stays.
     */
    public static void appDes_Set_Key(String str) {
        try {
            byte[] keybyte = str.getBytes("UTF-8");
            byte[] keyValue = new byte[8];
            System.arraycopy(keybyte, 0, keyValue, 0, Math.min(keybyte.length, keyValue.length));
            deskey = new SecretKeySpec(keybyte, "DES");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a JSON object holding a single IMEI field with DeviceUtil's device id; the
     * suppression covers the raw-typed put on JSONObject.
     */
    @SuppressWarnings("unchecked")
    public static String appDeviceInfo() {
        JSONObject msg = new JSONObject();
        msg.put("IMEI", DeviceUtil.getDeviceId(MainActivity.activity));
        return msg.toJSONString();
    }

    /**
     * Returns MainActivity.extraCounter as it is.
     */
    public static int appDeviceType() {
        return MainActivity.extraCounter;
    }

    /**
     * On API 11 and above this commits the batch opened by appGenAnimate, so that call must come
     * first; older versions post AnimationEventRunnable to the UI thread instead.
     */
    public static void appDoAnimate() {
        if (Build.VERSION.SDK_INT >= 11) {
            ViewAnimator.commitBatch();
        } else {
            MainActivity.activity.runOnUiThread(new AnimationEventRunnable());
        }
    }

    /**
     * A non-zero LdoFile status means the chunk failed, and the error message sits on top of the
     * Lua stack (index -1), which is logged and left there. Only appDir is searched, not the
     * assets.
     */
    public static void appDoFile(String fn) {
        int status = MainActivity.luaState.LdoFile(MainActivity.appDir + "/" + fn);
        if (status != 0) {
            Log.i("lua err", MainActivity.luaState.toString(-1));
        }
    }

    /**
     * System.exit ends the process right after finish is requested, so lifecycle callbacks that
     * would follow finish may not run.
     */
    public static void appExitApp() {
        MainActivity.activity.finish();
        System.exit(0);
    }

    /**
     * Checks appDir first, then the assets; AssetManager.open throws FileNotFoundException for a
     * missing asset, which is caught, so the result is false.
     */
    public static Boolean appFileExists(String fn) {
        File f;
        try {
            f = new File(MainActivity.appDir + "/" + fn);
            if (f.exists()) {
                return true;
            }
            InputStream is = MainActivity.activity.getAssets().open(fn);
            if (is != null) {
                is.close();
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies sFile to dFile through memory-mapped chunks and returns the elapsed milliseconds. The
     * source is read into a byte array from a read-only map and then put into a read-write map of
     * the destination at the same offset.
     */
    public static long appForImage(File sFile, File dFile) throws IOException {
        Date start = new Date();
        int targetDivideNum = 2 * 1024 * 1024;
        FileInputStream read = new FileInputStream(sFile);
        RandomAccessFile write = new RandomAccessFile(dFile, "rw");
        FileChannel readChannel = read.getChannel();
        FileChannel writeChannel = null;
        MappedByteBuffer mapBuffer = null;

        byte[] readByte;
        // the previous chunk size is the threshold for the next one
        int chunkSize = targetDivideNum;

        // For a 50 MB file: the 2 MB start threshold is below the remainder, so the first chunk is
        // min(20 MB, 50 MB) = 20 MB, the second is 20 MB, and the remaining 10 MB is under 20 MB,
        // so the last chunk takes it. An empty file skips the loop and leaves an empty dFile.
        while (readChannel.position() != readChannel.size()) {
            if (readChannel.size() - readChannel.position() < chunkSize) {
                chunkSize = (int) (readChannel.size() - readChannel.position());
            } else {
                chunkSize = (int) Math.min(20 * 1024 * 1024, readChannel.size() - readChannel.position());
            }
            readByte = new byte[chunkSize];
            // FileChannel.map does not move the channel position, which is why the position is
            // advanced by hand further down.
            mapBuffer = readChannel.map(FileChannel.MapMode.READ_ONLY, readChannel.position(), chunkSize);
            mapBuffer.load();
            mapBuffer.get(readByte);
            writeChannel = write.getChannel();
            // A READ_WRITE map past the end of the destination grows the file to cover the chunk,
            // so dFile reaches the source length chunk by chunk.
            mapBuffer = writeChannel.map(FileChannel.MapMode.READ_WRITE, readChannel.position(), chunkSize);
            // The position must advance before the next round, or the loop would map the same
            // offset forever.
            readChannel.position(readChannel.position() + readByte.length);
            mapBuffer.put(readByte);
            mapBuffer.force();
        }
        readChannel.close();
        // Flushes the last mapped chunk; mapBuffer stays null only when the source was empty.
        if (mapBuffer != null)
            mapBuffer.force();
        write.close();
        return new Date().getTime() - start.getTime();
    }

    /**
     * Copies with transferTo in chunks of at most 20 MB and truncates or creates dFile through
     * FileOutputStream.
     */
    public static void appForTransfer(File sFile, File dFile) throws IOException {
        FileInputStream read = new FileInputStream(sFile);
        FileOutputStream out = new FileOutputStream(dFile);
        FileChannel readChannel = read.getChannel();
        FileChannel writeChannel = out.getChannel();

        int chunkSize;
        while (readChannel.position() != readChannel.size()) {
            if ((readChannel.size() - readChannel.position()) < 20 * 1024 * 1024) {
                chunkSize = (int) (readChannel.size() - readChannel.position());
            } else {
                chunkSize = 20 * 1024 * 1024;
            }
            // transferTo with an explicit position leaves the channel position unchanged and may
            // move fewer bytes than asked, so the position is advanced by the count actually
            // moved.
            long moved = readChannel.transferTo(readChannel.position(), chunkSize, writeChannel);
            readChannel.position(readChannel.position() + moved);
        }
        // Closing each channel also closes the stream it came from.
        readChannel.close();
        writeChannel.close();
    }

    public static void appGC() {
        // Only a request; the VM may ignore it.
        System.gc();
    }

    /**
     * Below API 11 nothing is started, and appDoAnimate then uses its runnable fallback.
     */
    public static void appGenAnimate(int dur) {
        if (Build.VERSION.SDK_INT >= 11) {
            ViewAnimator.beginBatch(dur);
        }
    }

    /**
     * Reports free bytes in the heap the VM has already claimed, not the total memory still
     * available.
     */
    public static Double appGetFreeMemSize() {
        return (double) (Runtime.getRuntime().freeMemory());
    }

    /**
     * Same value as appGetScreenHeight.
     */
    public static int appGetHeight() {
        return MainActivity.viewHeight;
    }

    public static String appGetPlateform() {
        return "android";
    }

    public static String appGetPlateformVersion() {
        // A fixed string, not the Android version.
        return "1.0";
    }

    /**
     * Uniform in [0, 1).
     */
    public static Double appGetRandomNum() {
        return Math.random();
    }

    public static UIViewGroup appGetRootView() {
        return MainActivity.viewGroup;
    }

    public static int appGetScreenHeight() {
        return MainActivity.viewHeight;
    }

    public static int appGetScreenWidth() {
        return MainActivity.viewWidth;
    }

    public static Double appGetSysTime() {
        // Milliseconds as a Double, which is exact up to 2^53.
        return (double) (System.currentTimeMillis());
    }

    public static String appGetSystemTime() {
        Time t = new Time();
        t.setToNow();
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("year", t.year);
        // Time.month counts from 0, so one is added for a 1-based month; the other fields are used
        // as Time gives them.
        jsonObj.put("month", t.month + 1);
        jsonObj.put("monthDay", t.monthDay);
        jsonObj.put("hour", t.hour);
        jsonObj.put("minute", t.minute);
        jsonObj.put("second", t.second);
        return jsonObj.toJSONString();
    }

    /**
     * Subscribes to the device id as the topic list (one topic unless the id contains "&&"), which
     * also sends the push status, then logs the id and returns it.
     */
    public static String appGetToken() {
        appSetTopics(DeviceUtil.getDeviceId(MainActivity.activity));
        Log.d("msglua", DeviceUtil.getDeviceId(MainActivity.activity));
        return DeviceUtil.getDeviceId(MainActivity.activity);
    }

    public static int appGetWidth() {
        return MainActivity.viewWidth;
    }

    /**
     * Linear scan over every installed package, comparing exact package names.
     */
    public static boolean appIsInstalled(String package_name) {
        boolean install = false;
        List<PackageInfo> packages = MainActivity.activity.getPackageManager()
                .getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            if (package_name.equals(packageInfo.packageName)) {
                install = true;
                break;
            }
        }
        return install;
    }

    /**
     * Returns false only when a package with this name is installed with exactly this versionName
     * string. A missing package or any other version string, older or newer, gives true: "1.2"
     * against "1.10" counts as different, not ordered.
     */
    public static boolean appIsUpgrade(String package_name, String versionName) {
        List<PackageInfo> packages = MainActivity.activity.getPackageManager()
                .getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            if (package_name.equals(packageInfo.packageName)
                    && versionName.equals(packageInfo.versionName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null map gives null rather than the text "null".
     */
    public static String appJsonEncode(HashMap map) {
        if (map == null)
            return null;
        else
            return appjEncode(map).toJSONString();
    }

    /**
     * Returns a one-level JSON listing. Disk is checked first, then the assets; an IOException
     * from the assets is swallowed and the result is null.
     */
    public static String appListFile(String filePath) {
        String fullPath = MainActivity.appDir + "/" + filePath;
        File file = new File(fullPath);
        String strjson = null;
        if (file.exists()) {
            strjson = fileMap(filePath, file, true);
        } else {
            try {
                strjson = fileMapAssets(filePath, true);
            } catch (IOException e) {
            }
        }
        return strjson;
    }

    /**
     * Reads the whole file as UTF-8, sized by available(). An existing path that is a directory
     * leaves is null, so null is returned with no asset fallback; any exception also gives null.
     */
    public static String appLoadTableFromFile(String filename) {

        String str = null;
        InputStream is = null;
        File f = null;

        try {
            try {
                f = new File(MainActivity.appDir + "/" + filename);
                if (!f.exists()) {
                    is = MainActivity.activity.getAssets().open(filename);
                } else {
                    if (f.isFile()) {
                        is = new FileInputStream(f);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (is != null) {
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                str = new String(buffer, "UTF-8");
            }
        } catch (Exception e) {

        }
        return str;
    }

    /**
     * Each call starts its own Timer, which first fires LoopTask after duration milliseconds and
     * then repeats at that fixed interval.
     */
    public static void appLoop(Number duration, String callName) {
        java.util.Timer tmr = new java.util.Timer();
        tmr.schedule(new LoopTask(callName), duration.longValue(), duration.longValue());
    }

    /**
     * Always returns a Double, even for integer input.
     */
    public static Double appMath_Abs(Number x) {
        return Math.abs(x.doubleValue());
    }

    /**
     * ACTION_VIEW opens the URL in whichever app handles its scheme; with no handler,
     * startActivity throws ActivityNotFoundException, which is not caught here.
     */
    public static void appOpenURL(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        MainActivity.activity.startActivity(intent);
    }

    public static void appPrintTimeMillis(String tag) {
        long timestamp = System.currentTimeMillis();
        // Logs under MainActivity.logTag so timing marks from several calls can be compared.
        Log.d(MainActivity.logTag, tag + "->TimeMillis=" + timestamp);
    }

    /**
     * Casts the shared activity to MainActivity and runs initLua again.
     */
    public static void appReSet() {
        ((MainActivity) MainActivity.activity).initLua();
    }

    /**
     * Same lookup and reading as appLoadTableFromFile, but a failure is logged under "luaNative"
     * instead of being silent; the result is null when missing, a directory or unreadable.
     */
    public static String appReadFile(String file) {
        String str = null;
        InputStream is = null;
        try {
            try {
                File f = new File(MainActivity.appDir + "/" + file);
                if (!f.exists()) {
                    is = MainActivity.activity.getAssets().open(file);
                } else {
                    if (f.isFile()) {
                        is = new FileInputStream(f);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (is != null) {
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                str = new String(buffer, "UTF-8");
            }
        } catch (Exception e) {
            Log.d("luaNative", "文件编码不正确");
        }
        return str;
    }

    /**
     * Both names are resolved in the same folder under appDir; the result is File.renameTo's
     * success flag.
     */
    public static Boolean appRenameFile(String filePath, String fileName, String newName) {
        File from = new File(MainActivity.appDir + "/" + filePath + "/" + fileName);
        File to = new File(MainActivity.appDir + "/" + filePath + "/" + newName);
        return from.renameTo(to);
    }

    /**
     * Parent folders and the file are created when missing; FileOutputStream then truncates the
     * file, so body replaces the old content. Returns true only after write and close both
     * succeed; the parent is never null because the path starts with appDir.
     */
    public static Boolean appSaveTableToFile(String filename, String body) {
        File f = null;
        OutputStream os = null;
        try {
            f = new File(MainActivity.appDir + "/" + filename);
            if (!f.getParentFile().isDirectory()) {
                f.getParentFile().mkdirs();
            }
            if (!f.isFile()) {
                f.createNewFile();
            }
            os = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (os != null) {
            try {
                os.write(body.getBytes("UTF-8"));
                os.close();
                return true;
            } catch (UnsupportedEncodingException e) {
            } catch (IOException e) {
            }
        }
        return false;
    }

    /**
     * Sends one text message with a broadcast PendingIntent for the sent status and no delivery
     * report; a null number or message makes SmsManager throw.
     */
    public static void appSendSMS(String number, String message) {
        SmsManager smsManager = SmsManager.getDefault();
        Intent sentIntent = new Intent(
                "cc.androidos.smsdemo.IGNORE_ME");
        PendingIntent sentPI = PendingIntent.getBroadcast(
                MainActivity.activity, 0, sentIntent, 0);
        smsManager.sendTextMessage(number, null, message, sentPI, null);
    }

    /**
     * Splits "A:B" into host A and port string B. A value with no colon sets only the host, and
     * anything after a second colon is ignored.
     */
    public static void appSetMsgPushIP(String ip_pt) {
        String para[] = ip_pt.split(":");
        if (para.length > 0)
            DLPushService.setPushIp(MainActivity.activity, para[0]);
        if (para.length > 1)
            DLPushService.setPushPort(MainActivity.activity, para[1]);
    }

    /**
     * Only the first character counts: 'v' gives portrait, 'h' landscape, any other is ignored; an
     * empty string throws StringIndexOutOfBoundsException.
     */
    public static void appSetOrientation(String orientation) {
        if (orientation != null && !ifScreenChangCallBack) {
            switch (orientation.charAt(0)) {
                case 'v':
                    MainActivity.activity
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case 'h':
                    MainActivity.activity
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
            }
        }
    }

    /**
     * Zero only clears the flag and leaves the sensor orientation as it was; non-zero sets the
     * flag and hands orientation to the sensor.
     */
    public static void appSetScreenChangCallBack(Number num) {
        System.out.println("SetScreenChangCallBack_java" + num);
        if (num.intValue() == 0)
            ifScreenChangCallBack = false;
        else {
            ifScreenChangCallBack = true;
            MainActivity.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * intValue truncates, so 0.5 switches the feature off and 1.9 switches it on.
     */
    public static void appSetShakeFunction(Number num) {
        if (num.intValue() == 0)
            ifSensorFunction = false;
        else
            ifSensorFunction = true;
    }

    /**
     * "a&&b" gives the topics a and b; a string without the separator is a single topic.
     * MainActivity.sendPushStatus runs after the topics are set.
     */
    public static void appSetTopics(String topic_list) {
        String topics[] = topic_list.split("&&");
        DLPushService.setTopics(MainActivity.activity, topics);
        MainActivity.sendPushStatus();
    }

    public static void appSetVolume(int percent) {
        AudioManager am = (AudioManager) MainActivity.activity.getSystemService(Context.AUDIO_SERVICE);
        int streamType = AudioManager.STREAM_MUSIC;
        int max = am.getStreamMaxVolume(streamType);
        // Integer arithmetic rounds down: a max of 15 at 50 percent gives 750 / 100 = 7. Flag 0
        // changes the volume without showing the system volume UI.
        am.setStreamVolume(streamType, max * percent / 100, 0);

    }

    /**
     * Shared across calls so that repeated notices replace the text of one toast instead of
     * queueing several.
     */
    static Toast toast;

    /**
     * The first toast is shown long and later ones short. Carriage returns are removed, and a null
     * tip is ignored.
     */
    public static void appShowNotifyBox(String tip) {
        if (tip != null) {
            if (toast == null) {
                toast = Toast.makeText(MainActivity.activity, tip.replace("\r", ""), Toast.LENGTH_LONG);
                toast.show();
            } else {
                toast.setText(tip.replace("\r", ""));
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    /**
     * getLaunchIntentForPackage returns null when the package is absent or has no launcher
     * activity; both that case and a failed start show the same toast.
     */
    public static void appStart(String package_name) {
        Intent intent = MainActivity.activity.getPackageManager()
                .getLaunchIntentForPackage(package_name);
        if (intent == null) {
            Toast.makeText(MainActivity.activity, "Package not found!", Toast.LENGTH_SHORT).show();
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            MainActivity.activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(MainActivity.activity, "Package not found!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requires the shared activity to be a MainActivity, or the cast throws ClassCastException.
     */
    public static void appStartLocation() {
        ((MainActivity) MainActivity.activity).startLocation();
    }

    public static void appStopLocation() {
        ((MainActivity) MainActivity.activity).stopLocation();
    }

    /**
     * String.hashCode is fixed for a given string but only 32 bits, so different strings can share
     * a value.
     */
    public static int appStrToHS(String str) {
        return str.hashCode();
    }

    /**
     * Counts wrapped rows by adding glyph widths; the glyph that overflows width starts the next
     * row, and '\n' forces a new row. With width 100 and three glyphs of 40, the sums are 40, 80,
     * then 120 > 100, so row becomes 2 and tw restarts at 40; the result is 2 rows. The height
     * argument is not read.
     */
    public static int appTextHeight(String text, int size, int width, int height) {
        int row = 1;
        float tw = 0;
        text = text.replace("\r", "");
        Paint p = new Paint();
        p.setTextSize(size);
        int b = text.length();
        float[] widths = new float[b];
        int k = p.getTextWidths(text, widths);
        for (int i = 0; i < k; i++) {
            tw += widths[i];
            if (tw > width) {
                row++;
                tw = widths[i];
            }
            if (text.charAt(i) == '\n') {
                row++;
                tw = 0;
            }
        }
        // An empty last row, such as after a trailing newline, is not counted; empty text drops
        // row to 0, so the method returns 0.
        if (tw == 0) row--;
        FontMetrics fm = p.getFontMetrics();

        // A single row gets the full top-to-bottom extent plus 20 percent, while several rows are
        // ascent-to-descent height times the row count.
        return (row == 1) ? (int) ((fm.bottom - fm.top) * 1.2) : (int) ((fm.descent - fm.ascent) * row);
    }

    /**
     * Only text and size affect the result: the width of the text laid out as one line, with no
     * wrapping.
     */
    public static float appTextWidth(String text, int size, int width, int height) {
        Paint p = new Paint();
        p.setTextSize(size);
        return p.measureText(text);
    }

    /**
     * Each call starts a new ThreadRunThread.
     */
    public static void appThread() {
        new ThreadRunThread().start();
    }

    public static void appTimerPicker() {
        Time t = new Time();
        t.setToNow();
        // The final true selects the 24-hour picker.
        new TimePickerDialog(MainActivity.activity, new TimePickerListener(), t.hour, t.minute, true).show();
    }

    /**
     * A null input gives an empty string; a hashing or encoding failure leaves md5hex null, which
     * tells those failures apart. On success the result is 32 lowercase hex digits.
     */
    public static String appToMD5(String str) {
        String md5hex = "";

        if (str == null) return md5hex;
        md5hex = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md5hex = appByteToString(md.digest(str.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return md5hex;
    }

    /**
     * Returns 1 after every entry is extracted and the archive is deleted, 0 on any I/O failure,
     * with entries already written left in place.
     */
    public static int appUnZipFolder(String zipFileString, String zipToFileString) {

        String zipPath = MainActivity.appDir + "/" + zipFileString;
        String unzipDir = MainActivity.appDir + "/" + zipToFileString + "/";

        // Creates the parent of the target folder: "a/b/c" gives "a/b/", and a name without '/'
        // gives "", which makes appDir itself.
        String zipParent = zipToFileString.substring(0, zipToFileString.lastIndexOf('/') + 1);
        new File(MainActivity.appDir + "/" + zipParent).mkdirs();
        File zipFile = new File(zipPath);
        try (ZipInputStream inZip = new ZipInputStream(
                    new FileInputStream(zipPath))) {
            ZipEntry zipEntry;
            String szName = "";
            File unzipBase = new File(unzipDir);

            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();

                if (zipEntry.isDirectory()) {

                    // Directory entry names end in '/', which is cut off: "img/" becomes "img".
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(unzipDir + File.separator
                            + szName);
                    // Entry names can hold ".." or absolute parts; the check stops the whole
                    // extraction before anything is created outside unzipDir.
                    if (!isInsideDir(unzipBase, folder)) {
                        throw new IOException("Entry is outside of the target dir: " + zipEntry.getName());
                    }
                    folder.mkdirs();

                } else {
                    File file = new File(unzipDir + File.separator
                            + szName);
                    if (!isInsideDir(unzipBase, file)) {
                        throw new IOException("Entry is outside of the target dir: " + zipEntry.getName());
                    }
                    // Entries may arrive without their directory entries, so the parent folders
                    // are created here.
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                    // get the output stream of the file
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        int len;
                        byte[] buffer = new byte[1024];
                        // read (len) bytes into buffer
                        while ((len = inZip.read(buffer)) != -1) {
                            // write (len) byte from buffer at the position 0
                            out.write(buffer, 0, len);
                            out.flush();
                        }
                    }
                }
            }
            // 删除压缩包
            zipFile.delete();
            return 1;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Canonical paths resolve "." and ".." and symbolic links before comparing. The separator is
     * appended so that "base/outside" is not taken to be inside "base/out".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.equals(base) || path.startsWith(base + File.separator);
    }

    /**
     * Copies the folder to a sibling whose name adds the current milliseconds, for example "res"
     * to "res" followed by digits; when the folder is missing, an empty folder of that name is
     * created instead.
     */
    public static void appUpdateByZip(String filename, String filename2) {
        String dir = MainActivity.appDir + "/" + filename;
        String dirmap = dir + System.currentTimeMillis();

        File src = new File(dir);
        File dest = new File(dirmap);
        if (src.exists()) {
            appCopyDir(src, dest);
        } else {
            dest.mkdirs();
        }
    }

    public static void appVibrate() {
        vibrator = (Vibrator) MainActivity.activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Waits 50 ms, vibrates for 400 ms, then pauses 30 ms; repeat index -1 plays the pattern
        // once. The VIBRATE permission is needed.
        long[] pattern = {50, 400, 30};
        vibrator.vibrate(pattern, -1);
    }

    /**
     * Same create, truncate and write steps as appSaveTableToFile; true only when both write and
     * close succeed.
     */
    public static Boolean appWriteFile(String file, String str) {
        File f = null;
        OutputStream os = null;
        try {
            f = new File(MainActivity.appDir + "/" + file);
            if (!f.getParentFile().isDirectory()) {
                f.getParentFile().mkdirs();
            }
            if (!f.isFile()) {
                f.createNewFile();
            }
            os = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (os != null) {
            try {
                os.write(str.getBytes("UTF-8"));
                os.close();
                return true;
            } catch (UnsupportedEncodingException e) {
            } catch (IOException e) {
            }
        }
        return false;
    }

    /**
     * Arrays become maps keyed 1, 2, 3…: [7,"x"] gives {1=7.0, 2="x"}. Long values are turned into
     * Double by multiplying by 1.0, nested containers recurse, and JSON nulls are stored as null
     * values. Any other node yields null.
     */
    private static HashMap appjDecode(JSONAware node) {
        HashMap map = null;
        if (node instanceof JSONArray) {
            map = new HashMap();
            JSONArray nodearray = (JSONArray) node;
            for (int i = 0; i < nodearray.size(); i++) {
                Object curContainer = nodearray.get(i);
                if (curContainer instanceof JSONAware)
                    map.put(i + 1, appjDecode((JSONAware) curContainer));
                else {
                    if (curContainer instanceof Long)
                        curContainer = ((Long) curContainer).longValue() * 1.0;
                    map.put(i + 1, curContainer);
                }
            }
        } else if (node instanceof JSONObject) {
            map = new HashMap();
            JSONObject nodeObject = (JSONObject) node;
            Iterator iter = nodeObject.keySet().iterator();
            while (iter.hasNext()) {
                Object k = iter.next();
                Object curContainer = nodeObject.get(k);
                if (curContainer instanceof JSONAware)
                    map.put(k, appjDecode((JSONAware) curContainer));
                else {
                    if (curContainer instanceof Long)
                        curContainer = ((Long) curContainer).longValue() * 1.0;
                    map.put(k, curContainer);
                }
            }
        }
        return map;
    }

    /**
     * The map counts as an array when keys 1 through size() all map to non-null values: {1=a, 2=b}
     * becomes [a,b], while {1=a, 3=b} misses key 2 and becomes an object. Both outer loops run
     * their body at most once because of the break, and an empty map never enters them, so isArray
     * stays true and it encodes as [].
     */
    @SuppressWarnings("unchecked")
    private static JSONAware appjEncode(HashMap map) {
        boolean isArray = true;
        for (java.util.Iterator iter = map.entrySet().iterator(); iter.hasNext(); ) {
            int i = 1;
            while (i <= map.size()) {
                if (map.get(i) == null) {
                    isArray = false;
                    break;
                }
                i++;
            }
            iter.next();
            break;
        }
        if (isArray) {
            JSONArray ret = new JSONArray();
            for (java.util.Iterator iter = map.entrySet().iterator(); iter.hasNext(); ) {
                for (int i = 1; i <= map.size(); i++) {
                    Object curContainer = map.get(i);
                    if (curContainer instanceof HashMap)
                        ret.add(appjEncode((HashMap) curContainer));
                    else {
                        if (curContainer instanceof Double) {
                            // Whole-valued Doubles become ints, so 3.0 is written as 3 and -3.0 as
                            // -3. Values beyond int range are clamped by intValue, miss the 1e-7
                            // test and stay Double.
                            int t = ((Double) curContainer).intValue();
                            if (Math.abs((Double) curContainer - t) < 0.0000001)
                                curContainer = t;
                        }
                        ret.add(curContainer);
                    }
                }
                break;
            }
            return ret;
        } else {
            JSONObject ret = new JSONObject();

            for (java.util.Map.Entry item : (Set<java.util.Map.Entry>) map.entrySet()) {
                Object key = item.getKey();
                Object curContainer = item.getValue();
                if (curContainer instanceof HashMap)
                    ret.put(key, appjEncode((HashMap) curContainer));
                else {
                    if (curContainer instanceof Double) {
                        int t = ((Double) curContainer).intValue();
                        if (Math.abs((Double) curContainer - t) < 0.0000001)
                            curContainer = t;
                    }
                    ret.put(key, curContainer);
                }
            }
            return ret;
        }
    }

    /**
     * Builds the JSON text by concatenation. A directory lists its direct children with name,
     * index and dir flags, while a file gets an empty files array; its own size is File.length. If
     * listFiles returns null, the result is null.
     */
    private static String fileMap(String fileNameMap, File file,
                                  boolean onlyFirstLevel) {
        String strjson = null;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                strjson = "{\"name\":\"" + fileNameMap + "\",";
                strjson += "\"size\":" + file.length() + ",";
                strjson += "\"dir\":" + file.isDirectory() + ",";
                strjson += "\"files\":[";
                for (int i = 0; i < files.length; i++) {
                    strjson += "{";

                    strjson += "\"name\":\"" + files[i].getName() + "\",";
                    strjson += "\"index\":" + i + ",";
                    strjson += "\"dir\":" + files[i].isDirectory();

                    if (i == files.length - 1) {
                        strjson += "}";
                    } else {
                        strjson += "},";
                    }
                }
                strjson += "]}";
            }
        } else {
            strjson = "{\"name\":\"" + fileNameMap + "\",";
            strjson += "\"size\":" + file.length() + ",";
            strjson += "\"dir\":" + file.isDirectory() + ",";
            strjson += "\"files\":[";
            strjson += "]}";
        }
        return strjson;
    }

    /**
     * AssetManager.list returns an empty array for a file, which is how entries are told apart
     * from folders. A path that is neither listable nor openable throws IOException from open, and
     * appListFile turns that into null. Asset folders report size 0, and files report their size
     * through available().
     */
    private static String fileMapAssets(String fileNameMap,
                                        boolean onlyFirstLevel) throws IOException {
        String strjson = null;
        String[] Str = MainActivity.activity.getAssets().list(fileNameMap);
        if (Str.length != 0) {
            strjson = "{\"name\":\"" + fileNameMap + "\",";
            strjson += "\"size\":" + 0 + ",";
            strjson += "\"dir\":" + true + ",";
            strjson += "\"files\":[";
            for (int i = 0; i < Str.length; i++) {
                String file = Str[i];
                String fileMap = fileNameMap + "/" + file;
                String[] f = MainActivity.activity.getAssets().list(fileMap);
                strjson += "{";
                strjson += "\"name\":\"" + file + "\",";
                strjson += "\"index\":" + i + ",";
                if (f.length == 0) {
                    strjson += "\"dir\":" + false + ",";
                    InputStream is = MainActivity.activity.getAssets()
                            .open(fileMap);
                    strjson += "\"size\":" + is.available();
                    is.close();
                } else {
                    strjson += "\"dir\":" + true + ",";
                    strjson += "\"size\":" + 0;
                }
                if (i == Str.length - 1) {
                    strjson += "}";
                } else {
                    strjson += "},";
                }
            }
            strjson += "]}";
        } else {
            InputStream is = MainActivity.activity.getAssets().open(
                    fileNameMap);
            strjson = "{\"name\":\"" + fileNameMap + "\",";
            strjson += "\"size\":" + is.available() + ",";
            is.close();
            strjson += "\"dir\":" + false + ",";
            strjson += "\"files\":[";
            strjson += "]}";
        }
        return strjson;
    }

    // 安装应用
    public static void installApp(String url) {
        // Hands the url to InstallActivity as the "url" extra; the shared activity starts it.
        Intent inapp = new Intent();
        inapp.putExtra("url", url);
        inapp.setClass(MainActivity.activity, InstallActivity.class);
        MainActivity.activity.startActivity(inapp);
    }

    // pdf阅读
    public static void pdfRead(String title, String filename) {
        // An asset PDF is first copied to the same relative path under appDir so the viewer gets a
        // real file. A failed copy is only printed, and the viewer is still started.
        File f = new File(MainActivity.appDir + "/" + filename);
        if (!f.exists()) {
            try {
                InputStream is = MainActivity.activity.getAssets().open(filename);
                FileOutputStream os = new FileOutputStream(f);
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                os.write(buffer);
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        final Uri uri = Uri.fromFile(f);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("title", title);
        intent.setClass(MainActivity.activity, PdfViewerActivity.class);
        MainActivity.activity.startActivity(intent);
    }

    // 拍照
    public static void takePhoto() {
        // Without EXTRA_OUTPUT the camera returns only a small bitmap in the result data; the
        // result reaches the activity with request code MainActivity.modeOne.
        Intent intentFromCapture = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        MainActivity.activity.startActivityForResult(intentFromCapture,
                MainActivity.modeOne);
    }

    // 图片
    public static void takePhotoAlbum() {
        // Opens any picker that returns an openable image; the result reaches the activity with
        // request code MainActivity.modeNone.
        Intent intentFromGallery = new Intent(Intent.ACTION_GET_CONTENT);
        intentFromGallery.addCategory(Intent.CATEGORY_OPENABLE);
        intentFromGallery.setType("image/*");
        intentFromGallery.putExtra("return-data", true);
        MainActivity.activity.startActivityForResult(intentFromGallery,
                MainActivity.modeNone);
    }

}
