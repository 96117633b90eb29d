package unnamed;

/**
 * Control with no input or drawing. It starts a background request when its event reaches ttl 200
 * and cancels it at 400 or 500.
 */
public final class SiteLoader extends Control
    implements Runnable
{

    private volatile HttpClient prober;
    private volatile boolean stopped;
    private long lastActivity;

    public SiteLoader()
    {
    }

    public final void activate()
    {
        sourceEvent = new Message2();
    }

    public final void cancelLoad()
    {
        // The worker may null prober at any time, so it is read once.
        HttpClient client = prober;
        if(Application.a.isSonyEricsson && client != null)
            client.cancel();
    }

    public final boolean handleEvent(Message2 data)
    {
        return false;
    }

    public final void update()
    {
        if(Application.a.isSonyEricsson)
            if(Application.a.screen.currentEvent.ttl == 0)
            {
                // With the device flag set, once net mode has been 0 for 6 s since another mode
                // was last seen or the last ping was raised, this raises ttl 100 with type 1000.
                if(System.currentTimeMillis() - lastActivity >= 6000L)
                {
                    sourceEvent.ttl = 100;
                    sourceEvent.type = 1000;
                    lastActivity = System.currentTimeMillis();
                }
            } else
            {
                lastActivity = System.currentTimeMillis();
            }
    }

    public final void deactivate()
    {
        if(sourceEvent.ttl == 200)
        {
            // ttl 300 marks the request as running, so a later deactivate does not start a second
            // thread.
            sourceEvent.ttl = 300;
            stopped = false;
            (new Thread(this)).start();
        } else
        if(sourceEvent.ttl == 500 || sourceEvent.ttl == 400)
        {
            sourceEvent.ttl = 0;
            cancelLoad();
            stopped = true;
        }
    }

    public final boolean setEnabled(boolean shouldEnable)
    {
        return false;
    }

    public final boolean isFocusable()
    {
        return false;
    }

    public final boolean isVisible()
    {
        return false;
    }

    public final void setVisible(boolean visible)
    {
    }

    public final boolean handleAction(int command)
    {
        return false;
    }

    public final boolean handleSelect(int command)
    {
        return false;
    }

    public final boolean handleKey(int command)
    {
        return false;
    }

    public final boolean handlePointerMove(int x, int y)
    {
        return false;
    }

    public final Object getValue()
    {
        return null;
    }

    public final boolean handlePointerUp(int x, int y)
    {
        return false;
    }

    public final boolean handlePointerDown(int x, int y)
    {
        return false;
    }

    public final void reset()
    {
    }

    public final void run()
    {
        // stopped is checked between steps, so a cancel that arrives during setup ends the run
        // before the request. Any earlier prober is cancelled first.
        if(stopped)
            return;
        if(prober != null)
            prober.cancel();
        prober = HttpClient.create();
        if(stopped)
            return;
        prober.configure("http://sms.service.example", 0x64, null, false);
        if(stopped)
        {
            return;
        } else
        {
            prober.execute();
            prober.closeStreams();
            prober = null;
            // ttl returns to 0 once the request completes.
            sourceEvent.ttl = 0;
            System.gc();
            return;
        }
    }

    public final int getState()
    {
        return 0;
    }
}
