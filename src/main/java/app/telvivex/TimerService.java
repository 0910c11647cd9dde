/*
 * Background service that takes a delay in EXTRA_TIME, schedules one disconnect intent to the VPN
 * service on a java.util.Timer, and then stops itself. Destroying the service cancels the timer.
 */
package app.telvivex;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

public final class TimerService extends Service {
    public Timer timer;

    @Override // android.app.Service
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override // android.app.Service
    public final void onDestroy() {
        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override // android.app.Service
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A start without the extra leaves any existing timer untouched.
        if (intent != null && intent.hasExtra("EXTRA_TIME")) {
            final long longExtra = intent.getLongExtra("EXTRA_TIME", 0L);
            // A new time replaces the pending disconnect.
            if (this.timer != null) {
                this.timer.cancel();
            }
            this.timer = new Timer();
            // The task runs on the Timer's own background thread after longExtra milliseconds and
            // stops the service after sending the disconnect.
            this.timer.schedule(new TimerTask() {
                @Override // java.util.TimerTask, java.lang.Runnable
                public final void run() {
                    Context applicationContext = TimerService.this.getApplicationContext();
                    if (applicationContext != null) {
                        TimerService.this.startService(TimeLimiter.disconnectIntent(applicationContext));
                        TimerService.this.stopSelf();
                    }
                }
            }, longExtra);
            // 1 is START_STICKY: after the system kills the service it may restart it with a null
            // intent, which the check above handles by scheduling nothing.
            return 1;
        }
        return 1;
    }
}
