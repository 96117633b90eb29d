/*
 * When keepAlive is on, repeatedly raises a network request and runs it on a worker thread. update
 * raises netRequest after 6 s without other network activity. stepNetRequest starts run once ttl
 * is 200 and stops it on 400 or 500. run makes one HTTP request through HttpClient, then clears
 * ttl to 0. The input and display methods do nothing.
 */
package unnamed;

public final class SiteLoader extends Control
    implements Runnable
{

    /**
     * Volatile because run replaces it and nulls it, while cancelLoad reads it on the caller's
     * thread.
     */
    private volatile HttpClient prober;
    /**
     * Set by stepNetRequest to abort run; run checks it before each stage.
     */
    private volatile boolean stopped;
    /**
     * Time in ms when activity was last seen or a request was last raised; update measures the 6 s
     * gap from it.
     */
    private long lastActivity;

    public SiteLoader()
    {
    }

    public final void activate()
    {
        netRequest = new Message2();
    }

    public final void cancelLoad()
    {
        // The worker may null prober at any time, so it is read once.
        HttpClient client = prober;
        if(Application.a.keepAlive && client != null)
            client.cancel();
    }

    public final boolean handleEvent(Message2 event)
    {
        return false;
    }

    public final void update()
    {
        if(Application.a.keepAlive)
            if(Application.a.screen.activeNetRequest.ttl == 0)
            {
                // With the device flag set, once net mode has been 0 for 6 s since another mode
                // was last seen or the last ping was raised, this raises ttl 100 with type 1000.
                if(System.currentTimeMillis() - lastActivity >= 6000L)
                {
                    netRequest.ttl = 100;
                    netRequest.type = 1000;
                    lastActivity = System.currentTimeMillis();
                }
            } else
            {
                // Any non-zero ttl on the screen's request restarts the timer, so a new request
                // comes only after 6 s of quiet.
                lastActivity = System.currentTimeMillis();
            }
    }

    public final void stepNetRequest()
    {
        if(netRequest.ttl == 200)
        {
            // ttl 300 marks the request as running, so a later stepNetRequest does not start a
            // second thread.
            netRequest.ttl = 300;
            stopped = false;
            (new Thread(this)).start();
        } else
        if(netRequest.ttl == 500 || netRequest.ttl == 400)
        {
            // ttl is cleared first so the request is not restarted; run, if it is between steps,
            // sees stopped at its next check.
            netRequest.ttl = 0;
            cancelLoad();
            stopped = true;
        }
    }

    public final boolean setEnabled(boolean shouldEnable)
    {
        return false;
    }

    public final boolean softKeysChanged()
    {
        return false;
    }

    public final boolean isEnabled()
    {
        return false;
    }

    public final void setVisible(boolean visible)
    {
    }

    public final boolean keyPressed(int keyCode)
    {
        return false;
    }

    public final boolean keyRepeated(int keyCode)
    {
        return false;
    }

    public final boolean keyReleased(int keyCode)
    {
        return false;
    }

    public final boolean pointerPressed(int x, int y)
    {
        return false;
    }

    public final Object getSoftKeys()
    {
        return null;
    }

    public final boolean pointerDragged(int x, int y)
    {
        return false;
    }

    public final boolean pointerReleased(int x, int y)
    {
        return false;
    }

    public final void reset()
    {
    }

    public final void run()
    {
        if(stopped)
            return;
        // A client left over from an earlier run is cancelled before a new one replaces it.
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
            // stopped is not checked again once execute starts; afterwards the worker closes
            // streams, drops prober and clears ttl so update can time the next request.
            prober.execute();
            prober.closeStreams();
            prober = null;
            netRequest.ttl = 0;
            System.gc();
            return;
        }
    }

    public final int getState()
    {
        return 0;
    }
}
