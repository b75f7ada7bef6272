/*
 * Shows text in one shared toast with a custom layout and keeps it on screen longer than the
 * platform's long duration by showing it again on a timer. showToastFor reuses the same Toast and
 * TextView for every message and sets gravity and duration. For durations over 3500 ms it starts a
 * repeating task that shows the toast every 100 ms a computed number of times. Callers and the
 * timer thread share count, gapTime, timer and timerTask under one lock.
 */
package com.ixrebex.xvideoplayer.util;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrebex.xvideoplayer.MyApplication;
import com.ixrebex.xvideoplayer.R;

import java.util.Timer;
import java.util.TimerTask;

public class ToastUtil {
    private static Toast toast;
    private static TextView toastText;
    private static int gapTime;
    private static Timer timer;
    private static TimerTask timerTask;

    public static String lastMessage;

    static void showCurrent() {
        show();
    }

    public static void showToast(String msg) {
        showToastAt(msg, -1);
    }

    public static void showToastAt(String msg, int gravity) {
        showToastFor(msg, gravity, Toast.LENGTH_SHORT);
    }

    public static void showToastFor(String msg, int gravity, int duration) {
        if (msg == null) {
            return;
        }
        if (toast == null) {
            View layout = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.layout_toast_style, null);
            toastText = layout.findViewById(R.id.tv_toast_content);

            toast = new Toast(MyApplication.getInstance());
            toast.setView(layout);
        }
        // -1 keeps the toast's current gravity
        if (gravity != -1)
            toast.setGravity(gravity, 0, 0);
        toastText.setText(msg);
        // duration is either a Toast constant (LENGTH_SHORT or LENGTH_LONG) or a time in
        // milliseconds. Any other value up to 2000, negatives included, maps to short, and up to
        // 3500 maps to long.
        if (Toast.LENGTH_LONG == duration || Toast.LENGTH_SHORT == duration) {
            toast.setDuration(duration);
            show();
        } else if (duration <= 2000) {
            toast.setDuration(Toast.LENGTH_SHORT);
            show();
        } else if (duration <= 3500) {
            toast.setDuration(Toast.LENGTH_LONG);
            show();
        } else {
            toast.setDuration(Toast.LENGTH_LONG);
            show();
            // duration is above 3500 in this branch, so im is always above 1 and the repeat block
            // below always runs.
            double im = duration * 1.0 / 3500;

            if (im > 1.0) {
                // Counts 100 ms steps beyond 3500, rounded half up. For example, 5000 gives
                // 1500/100 = 15 repeats, and 5060 gives 15.6, which rounds to 16.
                double fl = ((duration - 3500) * 1.0 / 100);
                int count = (int) fl;
                if (fl - count >= 0.5)
                    count = count + 1;

                // The run counter is reset under the lock before a new repeat is scheduled, so the
                // new task starts counting from zero.
                synchronized (lock) {
                    ToastUtil.count = 0;
                }
                Stopwatch.markStart();

                // Zero delay and a 100 ms period, so the first reshow is immediate and the last is
                // at (count-1)*100 ms. For 15 repeats, that is 1400 ms.
                scheduleRepeat(0, 100, count);
            }

        }
    }

    /**
     * Exceptions from Toast.show are printed and swallowed, so a failed show neither reaches the
     * caller nor escapes the timer task, which would end the timer's thread.
     */
    private static void show() {
        if (toast != null) {
            try {
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs completed by the current repeat task. It is only read or written while holding lock.
     */
    private static int count;
    /**
     * A zero-length array used only as a monitor.
     */
    private final static byte[] lock = new byte[0];

    /**
     * delay and duration are the timer's start delay and period in ms. tGap is the number of runs
     * before the task stops itself. Any running repeat is cancelled first, so only one exists. The
     * fields are swapped under the lock the timer thread uses, and a replaced task leaves them
     * alone.
     */
    private static void scheduleRepeat(int delay, int duration, int tGap) {
        synchronized (lock) {
            gapTime = tGap;
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The show happens outside the lock, so a task that has just been replaced can
                    // still show once before it sees it is stale.
                    showCurrent();
                    synchronized (lock) {
                        if (timerTask != this) return;
                        count++;
                        LogUtil.info("EdToast", "Showing GapTime:" + Stopwatch.getElapsed() + "ms");
                        // After gapTime runs, the task cancels itself and the timer, which ends
                        // the timer's thread, and resets count for the next repeat.
                        if (count >= gapTime) {
                            timerTask.cancel();
                            timerTask = null;
                            timer.cancel();
                            timer = null;
                            count = 0;
                            LogUtil.info("EdToast", "Finished GapTime:" + Stopwatch.getElapsed() + "ms");
                        }
                    }

                }
            };
            timer.schedule(timerTask, delay, duration);
        }
    }
}
