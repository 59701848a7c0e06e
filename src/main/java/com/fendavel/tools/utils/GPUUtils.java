/*
 * Singleton that reads the GL vendor, renderer and version once. It builds a temporary 1x1 pbuffer
 * EGL context, makes it current on the calling thread, reads the strings and tears everything
 * down. The map is cached after the first success, and synchronized lets only one thread build it.
 * If any call throws, null is returned and nothing is cached, so the next call tries again.
 */
package com.fendavel.tools.utils;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import java.util.HashMap;
import java.util.Map;

/** GPU vendor/renderer/version read once through a throw-away EGL context. */
public class GPUUtils {
    private static final GPUUtils INSTANCE = new GPUUtils();
    private Map<String, String> gpuInfo;
    public static GPUUtils getInstance() { return INSTANCE; }

    public synchronized Map<String, String> getGpuInfo() {
        if (gpuInfo != null) return gpuInfo;
        try {
            EGLDisplay d = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] v = new int[2];
            // The EGL major and minor version are written to v[0] and v[1].
            EGL14.eglInitialize(d, v, 0, v, 1);
            EGLConfig[] cfg = new EGLConfig[1];
            int[] n = new int[1];
            // Asks for at most one ES2-capable config; n[0] receives how many were found.
            EGL14.eglChooseConfig(d, new int[]{EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE}, 0, cfg, 0, 1, n, 0);
            EGLContext c = EGL14.eglCreateContext(d, cfg[0], EGL14.EGL_NO_CONTEXT, new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            EGLSurface s = EGL14.eglCreatePbufferSurface(d, cfg[0], new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
            // glGetString reads from the context current on this thread, which is why the context
            // is made current before the three reads.
            EGL14.eglMakeCurrent(d, s, s, c);
            Map<String, String> m = new HashMap<>();
            m.put("gpuVendor", GLES20.glGetString(GLES20.GL_VENDOR));
            m.put("gpuRenderer", GLES20.glGetString(GLES20.GL_RENDERER));
            m.put("gpuVersion", GLES20.glGetString(GLES20.GL_VERSION));
            // The context is unbound before the surface and context are destroyed, leaving this
            // thread with no current context.
            EGL14.eglMakeCurrent(d, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(d, s);
            EGL14.eglDestroyContext(d, c);
            EGL14.eglTerminate(d);
            // The map is cached only after teardown, and a value can still be null wherever
            // glGetString returned null.
            gpuInfo = m;
        } catch (Throwable e) {
            return null;
        }
        return gpuInfo;
    }
}
