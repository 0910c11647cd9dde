/*
 * Enforces a ten-minute usage window measured against the wall clock. The window's end instant is
 * stored in preferences under remaining_time. refresh stamps the current time into time.txt; a
 * stamp lying in the future is treated as a clock set back, which opens a fresh window without
 * starting a timer. Otherwise refresh starts a countdown. startCountdown runs an on-screen
 * CountDownTimer and starts TimerService with the same duration, and stopCountdown cancels both.
 * When the countdown ends with disconnectOnFinish set, a notification is shown and the VPN service
 * receives a disconnect intent.
 */
package app.telvivex;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.v2ray.kun.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Locale;

import net.openvpn.openvpn.OpenVPNService;

import org.json.JSONObject;

public final class TimeLimiter {
    public Activity activity;
    public CountDownTimer countDownTimer;
    public boolean disconnectOnFinish;
    public PrefsStore prefs;
    /**
     * Holds an absolute end instant in epoch milliseconds, not a duration; getRemainingMillis
     * subtracts the current time from it.
     */
    public long remainingTime;
    public TextView timerView;
    /**
     * Window length: 600000 ms is 10 minutes.
     */
    private static final long TOTAL_TIME = 600000;

    /**
     * Static and given the limiter explicitly, because the countdown's onFinish calls it; the
     * activity supplies the system service, package name and resources.
     */
    public static void showNotification(TimeLimiter timeLimiter) {
        NotificationManager notificationManager = (NotificationManager) timeLimiter.activity.getSystemService("notification");
        Notification.Builder builder = new Notification.Builder(timeLimiter.activity.getApplicationContext());
        // Channels exist only from API 26. The same id is built twice, once for the builder and
        // once for the channel, and importance 4 is NotificationManager.IMPORTANCE_HIGH.
        if (Build.VERSION.SDK_INT >= 26) {
            String packageName = timeLimiter.activity.getPackageName();
            builder.setChannelId(packageName + ".Icode");
            StringBuilder sb = new StringBuilder();
            sb.append(packageName);
            sb.append(".Icode");
            String channelId = sb.toString();
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Developer", 4);
            notificationChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // setDefaults(-1) is DEFAULT_ALL (sound, vibration and lights), and priority 1 is
        // PRIORITY_HIGH for devices below API 26.
        builder.setContentTitle("หมดเวลาใช้งาน").setContentText("กดเพิ่มเวลาเพื่อใช้งานใหม่อีกครั้ง").setLargeIcon(BitmapFactory.decodeResource(timeLimiter.activity.getResources(), R.drawable.left_time_ic)).setDefaults(-1).setPriority(1).setShowWhen(true).setSmallIcon(R.drawable.icon);
        // A fixed id means a repeat notification replaces the earlier one instead of stacking.
        notificationManager.notify(4130, builder.getNotification());
    }

    public TimeLimiter(Activity activity) {
        this.activity = activity;
        this.prefs = new PrefsStore(activity);
        // A missing key yields 0, which makes getRemainingMillis negative, so the first
        // startCountdown opens a new window.
        this.remainingTime = this.prefs.preferences.getLong("remaining_time", 0L);
    }

    public final void refresh(TextView timerView, boolean disconnectOnFinish) {
        // Kept in a field because the timer's onFinish reads it later.
        this.disconnectOnFinish = disconnectOnFinish;
        boolean clockWentBack = false;
        try {
            File filesDir = this.activity.getFilesDir();
            boolean exists = new File(filesDir, "time.txt").exists();
            // With no file, lastCheck is simply now, so the check below passes and the file is
            // created.
            long lastCheck = System.currentTimeMillis();
            if (exists) {
                File filesDir2 = this.activity.getFilesDir();
                File file = new File(filesDir2, "time.txt");
                StringBuilder sb = new StringBuilder();
                try {
                    // A read failure is swallowed and leaves sb partial or empty; the JSON parse
                    // then throws into the outer catch, clockWentBack stays false, and the
                    // countdown path runs.
                    Reader inputStreamReader = new InputStreamReader(new FileInputStream(file));
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    char[] buffer = new char[1024];
                    while (true) {
                        int read = bufferedReader.read(buffer, 0, 1024);
                        if (read <= 0) {
                            break;
                        }
                        sb.append(buffer, 0, read);
                    }
                } catch (Exception ignored) {
                }
                // The value was written with put as a long; getString returns its text, which is
                // then parsed back to a long.
                String parse = new JSONObject(sb.toString()).getString("ch");
                lastCheck = Long.parseLong(parse);
            }
            // A stored time in the future means the clock was set back
            if (System.currentTimeMillis() >= lastCheck) {
                // Stamps the current time for the next refresh to compare against; for example,
                // stored 1000 and now 5000 rewrites the file with 5000.
                File filesDir3 = this.activity.getFilesDir();
                File file2 = new File(filesDir3, "time.txt");
                JSONObject json = new JSONObject();
                json.put("ch", System.currentTimeMillis());
                FileOutputStream fileOutputStream = new FileOutputStream(file2);
                fileOutputStream.write(json.toString().getBytes());
                fileOutputStream.flush();
                fileOutputStream.close();
            } else {
                // For example, stored 5000 and now 1000: the clock is treated as moved back and
                // the file is left unchanged.
                clockWentBack = true;
            }
        } catch (Exception e) {
        }
        // Opens a new window ending ten minutes from now, shows the full duration and reloads the
        // end instant; no countdown starts, and any running timer is left as it is.
        if (clockWentBack) {
            saveRemainingTime();
            timerView.setText(formatTime(TOTAL_TIME));
            this.remainingTime = this.prefs.preferences.getLong("remaining_time", 0L);
        } else if (this.countDownTimer == null) {
            startCountdown(timerView);
        }
    }

    public final void saveRemainingTime() {
        PrefsStore prefsStore = this.prefs;
        // Stores now plus ten minutes as the end instant; for example, now 1,000,000 stores
        // 1,600,000. commit writes synchronously.
        long currentTimeMillis = System.currentTimeMillis() + TOTAL_TIME;
        prefsStore.preferences.edit().putLong("remaining_time", currentTimeMillis).commit();
    }

    public static Intent disconnectIntent(Context context) {
        // Targets the VPN service with its disconnect action and a stop extra set to true.
        return new Intent(context, OpenVPNService.class).setAction("net.openvpn.openvpn.DISCONNECT").putExtra("net.openvpn.openvpn.STOP", true);
    }

    public static String formatTime(long millis) {
        // Integer division gives days, hours mod 24, minutes mod 60 and seconds mod 60, and
        // Locale.ENGLISH keeps ASCII digits. 600000 gives 0, 00, 10, 00, and 90061000 gives 1, 01,
        // 01, 01.
        return String.format(Locale.ENGLISH, "%d" + "วัน" + ":" + "%02d" + "ชม" + ":" + "%02d" + "นาที" + ":" + "%02d" + "วิ", Long.valueOf(millis / 86400000), Long.valueOf((millis / 3600000) % 24), Long.valueOf((millis / 60000) % 60), Long.valueOf((millis / 1000) % 60));
    }

    public final long getRemainingMillis() {
        // Turns negative once the end instant has passed.
        return this.remainingTime - System.currentTimeMillis();
    }

    public final void startCountdown(final TextView timerView) {
        this.timerView = timerView;
        // Cancels any earlier timer and stops the service before new ones start, so only one
        // countdown runs.
        stopCountdown();
        long remainingMillis = getRemainingMillis();
        // An expired window, or one that was never set, restarts with the full duration; for
        // example, remainingTime 0 always lands here.
        if (remainingMillis <= 0) {
            saveRemainingTime();
            remainingMillis = TOTAL_TIME;
        }
        // Ticks every second; onTick receives the milliseconds left, which are shown directly.
        this.countDownTimer = new CountDownTimer(remainingMillis, 1000L) {
            @Override // android.os.CountDownTimer
            public final void onTick(long millisUntilFinished) {
                timerView.setText(TimeLimiter.formatTime(millisUntilFinished));
            }

            @Override // android.os.CountDownTimer
            public final void onFinish() {
                // The notification and the disconnect happen only when the flag is set, while
                // resetting the display happens every time.
                if (TimeLimiter.this.disconnectOnFinish) {
                    TimeLimiter.showNotification(TimeLimiter.this);
                }
                TimeLimiter.this.countDownTimer = null;
                if (TimeLimiter.this.disconnectOnFinish) {
                    TimeLimiter.this.activity.startService(TimeLimiter.disconnectIntent(TimeLimiter.this.activity));
                }
                // Uses the field, set by the latest startCountdown, whereas onTick uses the view
                // captured when this timer was created.
                if (TimeLimiter.this.timerView != null) {
                    TimeLimiter.this.timerView.setText(TimeLimiter.formatTime(TimeLimiter.TOTAL_TIME));
                }
                // Also stops TimerService, cancelling its pending disconnect.
                TimeLimiter.this.stopCountdown();
            }
        }.start();
        Intent intent = new Intent(this.activity, TimerService.class);
        // The service gets the same duration, and its own timer sends the disconnect whether or
        // not disconnectOnFinish is set.
        intent.putExtra("EXTRA_TIME", remainingMillis);
        this.activity.startService(intent);
    }

    public final void stopCountdown() {
        CountDownTimer countDownTimer = this.countDownTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        this.countDownTimer = null;
        Intent intent = new Intent(this.activity, TimerService.class);
        // The service is stopped even when no timer was running, which also cancels any pending
        // disconnect it holds.
        this.activity.stopService(intent);
    }
}
