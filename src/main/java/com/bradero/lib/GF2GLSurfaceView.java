package com.bradero.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// The game's GL view; the native engine does the drawing. When the surface is created the
// activity hears of it, so the game is prepared on the UI thread.
public class GF2GLSurfaceView extends GLSurfaceView {
	public static GF2GLSurfaceView mainView;

	public GF2GLSurfaceView(final GF2BaseActivity activity) {
		super(activity);
		mainView = this;
		setEGLContextClientVersion(2);
		setRenderer(new Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				activity.rendererInitialized(gl);
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
			}

			@Override
			public void onDrawFrame(GL10 gl) {
			}
		});
	}
}
