/*
 * Robolectric uses these static methods in place of GLES20's for every test whose @Config lists
 * this class. All object names come from one shared counter. Queried compile and link statuses
 * always report success, so libGDX's shader and texture setup proceeds.
 */
package com.prirevik.flyer;

import android.opengl.GLES20;

import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * No GPU here: answers the GLES20 calls whose results libGDX reads (strings, compile and link
 * status, new object names); every other call does nothing.
 */
@Implements(GLES20.class)
public class ShadowGLES20 {

	/**
	 * Starts at 1 because GL reserves name 0 for no object; shared by every generator, so no two
	 * objects of any kind get the same name.
	 */
	private static final AtomicInteger NAMES = new AtomicInteger(1);

	@Implementation
	protected static void _nativeClassInit() {
	}

	@Implementation
	protected static String glGetString(int name) {
		// Only GL_VERSION has a value; any other name, such as the extensions list, reads as
		// empty.
		return name == GLES20.GL_VERSION ? "OpenGL ES 2.0" : "";
	}

	@Implementation
	protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
		// An absolute put at the buffer's position, which leaves the position unmoved so the
		// caller reads the value where it asked for it.
		params.put(params.position(), status(pname));
	}

	@Implementation
	protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) {
		params[offset] = status(pname);
	}

	@Implementation
	protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
		params.put(params.position(), status(pname));
	}

	@Implementation
	protected static void glGetProgramiv(int program, int pname, int[] params, int offset) {
		params[offset] = status(pname);
	}

	private static int status(int pname) {
		// COMPILE_STATUS and LINK_STATUS answer 1 (GL_TRUE), so every shader compiles and every
		// program links; any other parameter reads 0.
		return pname == GLES20.GL_COMPILE_STATUS || pname == GLES20.GL_LINK_STATUS ? 1 : 0;
	}

	@Implementation
	protected static String glGetShaderInfoLog(int shader) {
		return "";
	}

	@Implementation
	protected static String glGetProgramInfoLog(int program) {
		return "";
	}

	@Implementation
	protected static int glCreateShader(int type) {
		return NAMES.getAndIncrement();
	}

	@Implementation
	protected static int glCreateProgram() {
		return NAMES.getAndIncrement();
	}

	@Implementation
	protected static void glGenTextures(int n, int[] textures, int offset) {
		// Fills n slots from offset; for example n=2 and offset 0 with the counter at 7 gives 7
		// and 8, and leaves the counter at 9.
		for (int i = 0; i < n; i++) {
			textures[offset + i] = NAMES.getAndIncrement();
		}
	}

	@Implementation
	protected static void glGenTextures(int n, IntBuffer textures) {
		for (int i = 0; i < n; i++) {
			textures.put(textures.position() + i, NAMES.getAndIncrement());
		}
	}

	@Implementation
	protected static void glGenBuffers(int n, int[] buffers, int offset) {
		for (int i = 0; i < n; i++) {
			buffers[offset + i] = NAMES.getAndIncrement();
		}
	}

	@Implementation
	protected static void glGenBuffers(int n, IntBuffer buffers) {
		for (int i = 0; i < n; i++) {
			buffers.put(buffers.position() + i, NAMES.getAndIncrement());
		}
	}

	@Implementation
	protected static void glGenFramebuffers(int n, IntBuffer framebuffers) {
		for (int i = 0; i < n; i++) {
			framebuffers.put(framebuffers.position() + i, NAMES.getAndIncrement());
		}
	}

	@Implementation
	protected static int glCheckFramebufferStatus(int target) {
		// Every framebuffer reports complete, so framebuffer setup never takes its failure path.
		return GLES20.GL_FRAMEBUFFER_COMPLETE;
	}
}
