package javax.microedition.khronos.egl;

import com.google.android.gles_jni.EGLContextImpl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

/**
 * Test-side replacement of the platform class: Robolectric loads javax.* outside its sandbox, where
 * the real EGL reaches natives that are not there. getEGL answers with an EGL10 that offers one
 * GLES2 configuration (8-bit RGBA, 16-bit depth) and never draws anything.
 */
public abstract class EGLContext {

	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
			new Class<?>[] { EGL10.class }, (proxy, method, args) -> {
				switch (method.getName()) {
				case "eglChooseConfig":
					// A null array asks only for the count, and the count is always 1.
					if (args[2] != null) {
						((EGLConfig[]) args[2])[0] = new EGLConfig() {
						};
					}
					((int[]) args[4])[0] = 1;
					return true;
				case "eglGetConfigAttrib":
					int attribute = (Integer) args[2];
					// Every attribute except the colour and depth sizes, stencil included, reads
					// 0.
					int value = 0;
					if (attribute == EGL10.EGL_RED_SIZE || attribute == EGL10.EGL_GREEN_SIZE
							|| attribute == EGL10.EGL_BLUE_SIZE || attribute == EGL10.EGL_ALPHA_SIZE) {
						value = 8;
					} else if (attribute == EGL10.EGL_DEPTH_SIZE) {
						value = 16;
					}
					((int[]) args[3])[0] = value;
					return true;
				case "eglGetError":
					return EGL10.EGL_SUCCESS;
				case "eglGetDisplay":
				case "eglGetCurrentDisplay":
					return new EGLDisplay() {
					};
				case "eglCreateContext":
				case "eglGetCurrentContext":
					return new EGLContextImpl(1);
				case "eglCreateWindowSurface":
				case "eglCreatePbufferSurface":
				case "eglCreatePixmapSurface":
				case "eglGetCurrentSurface":
					return new EGLSurface() {
					};
				case "eglQueryString":
					return "";
				// Object methods reach this handler too. Without these cases, hashCode would
				// return null and fail unboxing to int.
				case "hashCode":
					return System.identityHashCode(proxy);
				case "equals":
					return proxy == args[0];
				case "toString":
					return "EGL10 stand-in";
				default:
					// Other boolean calls, such as making current or swapping buffers, report
					// success. Everything else gives null.
					return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
				}
			});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
