/*
 * Debounces events: each check(delay) cancels any pending task and schedules a new one. The
 * handler gets a message with what EVENT_CLICK_CALID only after delay milliseconds pass without
 * another check.
 */
package com.norlafen.code.util;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class DelayTimer
{

  private Timer mTimer;
  private CheckTimerTask mTimerTask;
  private Handler handler;
  public static final int EVENT_CLICK_CALID = 256;

  public DelayTimer(Handler handler)
  {
    this.handler = handler;
    this.mTimer = new Timer(true);
  }

  public void cancel()
  {
    if (this.mTimerTask != null)
      this.mTimerTask.cancel();
  }

  public void check(long delay)
  {
    if (this.mTimer != null)
    {
      cancel();
      // A new task is needed each time because a cancelled TimerTask cannot be scheduled again.
      this.mTimerTask = new CheckTimerTask();
      this.mTimer.schedule(this.mTimerTask, delay);
    }
  }

  class CheckTimerTask extends TimerTask
  {
    CheckTimerTask()
    {
    }

    public void run()
    {
      Message message = new Message();
      message.what = EVENT_CLICK_CALID;
      handler.sendMessage(message);
    }
  }
}
