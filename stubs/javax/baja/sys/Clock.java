/*
 * Stand-in of the station framework's API, which no registry serves: only what this module calls.
 */
package javax.baja.sys;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class Clock
{
  /**
   * Milliseconds of a clock that only moves forward.
   */
  public static long ticks() { return System.nanoTime() / 1000000L; }

  /**
   * Invokes the action on the component every period until the ticket is cancelled.
   */
  public static Ticket schedulePeriodically(BComponent component, BRelTime period, Action action, BValue arg)
  {
    Runnable run = () ->
    {
      try
      {
        component.invoke(action, arg, null);
      }
      catch (RuntimeException e)
      {
        e.printStackTrace();
      }
    };
    long millis = period.getMillis();
    return new Ticket(timer.scheduleAtFixedRate(run, millis, millis, TimeUnit.MILLISECONDS));
  }

  public static final class Ticket
  {
    Ticket(ScheduledFuture<?> future) { this.future = future; }

    public void cancel() { future.cancel(false); }

    private final ScheduledFuture<?> future;
  }

  private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(run ->
  {
    Thread thread = new Thread(run, "Clock");
    thread.setDaemon(true);
    return thread;
  });
}
