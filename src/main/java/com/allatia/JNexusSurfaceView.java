/*
 * Forwards each GL renderer callback to the activity, which does the drawing. It also wraps the
 * view's attach, surface and pause hooks with optional log lines. With the when-dirty render mode,
 * the GL thread draws only after a render is requested, so frames follow the engine's pace rather
 * than the display's. Each static flag gates one group of log lines, and all are off until set.
 */
package com.allatia;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The main gaming surface. Its renderer hands the GL calls to the activity, and a frame is drawn
 * only when the engine asks for one through SwapBuffers.
 */
public class JNexusSurfaceView extends GLSurfaceView
{
    //each flag gates this view's log lines for one kind of event; the activity sets them in onCreate
    public static boolean logAttachDetach;
    public static boolean logThreads;
    public static boolean logPauseResume;
    public static boolean logSurface;
    public static boolean logRenderer;
    public static boolean logRendererDrawFrame;
    public static boolean logEgl;

    public JNexusSurfaceView(final JNexusInterface nexus)
    {
        super(nexus);
        // setRenderer creates the GL thread, so it has to come before setRenderMode, which the
        // platform only allows once a renderer is set.
        setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl10, EGLConfig eglconfig)
            {
                if(logRenderer)
                    JNexusInterface.log("JNexusSurfaceView.onSurfaceCreated()");
                // Runs on the GL thread, not the UI thread, as do the other two callbacks.
                nexus.onSurfaceCreated(gl10);
            }

            @Override
            public void onSurfaceChanged(GL10 gl10, int width, int height)
            {
                if(logRenderer)
                    JNexusInterface.log("JNexusSurfaceView.onSurfaceChanged(" + width + ", " + height + ")");
                nexus.onSurfaceChanged(gl10, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl10)
            {
                if(logRendererDrawFrame)
                    JNexusInterface.log("JNexusSurfaceView.onDrawFrame()");
                nexus.onDrawFrame(gl10);
            }
        });
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void pauseRendering()
    {
        if(logPauseResume)
            JNexusInterface.log("JNexusSurfaceView.pauseRendering()");
        // GLSurfaceView needs onPause and onResume to follow the activity's own, and these
        // wrappers add only the log line.
        onPause();
    }

    public void resumeRendering()
    {
        if(logPauseResume)
            JNexusInterface.log("JNexusSurfaceView.resumeRendering()");
        onResume();
    }

    @Override
    protected void onAttachedToWindow()
    {
        if(logAttachDetach)
            JNexusInterface.log("JNexusSurfaceView.onAttachedToWindow()");
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        if(logAttachDetach)
            JNexusInterface.log("JNexusSurfaceView.onDetachedFromWindow()");
        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        if(logSurface)
            JNexusInterface.log("JNexusSurfaceView.surfaceCreated()");
        super.surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        if(logSurface)
            JNexusInterface.log("JNexusSurfaceView.surfaceDestroyed()");
        // Logged before super, which waits for the GL thread to let go of the surface.
        super.surfaceDestroyed(holder);
    }
}
