package com.syvovan.main.module.time

import android.content.Context
import android.opengl.GLSurfaceView
import android.util.AttributeSet

/**
 * A preview surface of the duet screen, one for the camera and one for the sample; the mix recorder
 * renders into it.
 */
class VideoMixGLSurfaceView(context: Context, attrs: AttributeSet?) : GLSurfaceView(context, attrs)
