package com.allatia;

import javax.microedition.khronos.opengles.GL10;

/**
 * The GL calls that JNexusSurfaceView hands on to the activity.
 */
public interface NexusRenderer
{
    /**
     * JNexusSurfaceView's renderer calls this on the GL render thread.
     */
    void onSurfaceCreated(GL10 gl10);

    void onSurfaceChanged(GL10 gl10, int width, int height);

    void onDrawFrame(GL10 gl10);
}
