/*
 * Host stand-in for gdx-backend-android's AndroidGL20, the OpenGL ES 2.0 bindings, in the Robolectric
 * run, where there is no GPU. The test class path puts it before the library's class, so
 * AndroidGraphics.setupGL makes this one. It creates textures, buffers, framebuffers, renderbuffers,
 * shaders and programs as fresh handles, keeps what libGDX reads back (compile and link status, each
 * program's uniforms and attributes with their locations, limits, framebuffer status) and draws nothing.
 */
package com.badlogic.gdx.backends.android;

import com.badlogic.gdx.graphics.GL20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All state lives in plain, unsynchronised maps and sets on the instance. Each instance therefore
 * has its own objects, and calls on one instance have to come from a single thread.
 */
public class AndroidGL20 implements GL20 {
    /** "uniform [precision] type name" and "attribute [precision] type name" in a shader's source. */
    private static final Pattern DECLARATION = Pattern.compile("\\b(uniform|attribute)\\s+(?:\\w+\\s+)?(\\w+)\\s+(\\w+)");
    /**
     * Maps GLSL type names to the GL type constants reported for active variables. A declaration
     * whose type is not listed here, such as samplerExternalOES, is skipped at link time and gets
     * GL_FLOAT later through location().
     */
    private static final Map<String, Integer> TYPES = Map.ofEntries(
            Map.entry("float", GL_FLOAT), Map.entry("vec2", GL_FLOAT_VEC2), Map.entry("vec3", GL_FLOAT_VEC3),
            Map.entry("vec4", GL_FLOAT_VEC4), Map.entry("int", GL_INT), Map.entry("ivec2", GL_INT_VEC2),
            Map.entry("ivec3", GL_INT_VEC3), Map.entry("ivec4", GL_INT_VEC4), Map.entry("bool", GL_BOOL),
            Map.entry("mat2", GL_FLOAT_MAT2), Map.entry("mat3", GL_FLOAT_MAT3), Map.entry("mat4", GL_FLOAT_MAT4),
            Map.entry("sampler2D", GL_SAMPLER_2D), Map.entry("samplerCube", GL_SAMPLER_CUBE));

    /**
     * Holds a created shader's type and the source last given by glShaderSource. The source starts
     * out empty, so linking a shader that never received source finds no declarations in it.
     */
    private static final class Shader {
        final int type;
        String source = "";

        Shader(int type) {
            this.type = type;
        }
    }

    /**
     * Per-program record: the attached shaders, plus the uniform and attribute tables, which are
     * rebuilt on every link.
     */
    private static final class Program {
        /**
         * A list, so attaching the same shader twice stores it twice and detaching it removes one
         * copy.
         */
        final List<Shader> shaders = new ArrayList<>();
        /** name -> {location, type}, in the order glGetActiveUniform/glGetActiveAttrib list them */
        final Map<String, int[]> uniforms = new LinkedHashMap<>();
        /**
         * Same layout as uniforms. A location is the variable's insertion index within its own
         * table, so uniforms and attributes each count from 0.
         */
        final Map<String, int[]> attributes = new LinkedHashMap<>();
    }

    /**
     * One counter serves every kind of object and starts at 1, so no handle is ever 0. The counter
     * only grows, so a deleted handle is never handed out again.
     */
    private int nextHandle = 1;
    /**
     * Live handles for each kind: generating a handle adds it, deleting removes it, and the glIs*
     * calls ask these sets.
     */
    private final Set<Integer> textures = new HashSet<>();
    private final Set<Integer> buffers = new HashSet<>();
    private final Set<Integer> framebuffers = new HashSet<>();
    private final Set<Integer> renderbuffers = new HashSet<>();
    /**
     * Shaders and programs map a handle to its state, so a deleted or unknown handle looks up to
     * null.
     */
    private final Map<Integer, Shader> shaders = new HashMap<>();
    private final Map<Integer, Program> programs = new HashMap<>();
    /**
     * Capabilities turned on by glEnable and not yet turned off.
     */
    private final Set<Integer> enabled = new HashSet<>();
    /**
     * Answers for glGetIntegerv and glGetFloatv. The entries are copied into a HashMap because
     * Map.of is immutable, while glPixelStorei and glBindFramebuffer write here. Any name not
     * listed reads as 0.
     */
    private final Map<Integer, Integer> integers = new HashMap<>(Map.of(
            GL_MAX_TEXTURE_SIZE, 4096, GL_MAX_RENDERBUFFER_SIZE, 4096, GL_MAX_TEXTURE_IMAGE_UNITS, 16,
            GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS, 32, GL_MAX_VERTEX_ATTRIBS, 16,
            GL_PACK_ALIGNMENT, 4, GL_UNPACK_ALIGNMENT, 4, GL_FRAMEBUFFER_BINDING, 0));

    /**
     * Records the counter's value and then returns it, so a fresh instance hands out 1, then 2,
     * then 3.
     */
    private int create(Set<Integer> kind) {
        kind.add(nextHandle);
        return nextHandle++;
    }

    /**
     * Writes n handles at buffer positions position() to position()+n-1 using absolute puts,
     * leaving the buffer's position where the caller set it.
     */
    private void create(Set<Integer> kind, int n, IntBuffer handles) {
        for (int i = 0; i < n; i++) {
            handles.put(handles.position() + i, create(kind));
        }
    }

    /**
     * Reads n handles starting at the buffer's position, again without moving it; handles that are
     * not in the set are ignored.
     */
    private static void delete(Set<Integer> kind, int n, IntBuffer handles) {
        for (int i = 0; i < n; i++) {
            kind.remove(handles.get(handles.position() + i));
        }
    }

    /** The location of name, given to it on first ask if the declarations read at link time lack it. */
    private static int location(Map<String, int[]> variables, String name) {
        // Lets lookups of names the link scan missed still succeed. For example, linking
        // VideoPlayer's shaders records u_texMatrix at 0 but skips u_texture, whose
        // samplerExternalOES type is unknown; asking for u_texture then stores it at 1 with
        // GL_FLOAT and returns 1. The next link drops such late entries.
        return variables.computeIfAbsent(name, n -> new int[] {variables.size(), GL_FLOAT})[0];
    }

    /**
     * Copies the entries into a list to index them in insertion order, so index i always names the
     * variable whose location is i. An index at or past the table size throws
     * IndexOutOfBoundsException. Size is always reported as 1, so an array shows up as a single
     * variable.
     */
    private static String active(Map<String, int[]> variables, int index, IntBuffer size, IntBuffer type) {
        Map.Entry<String, int[]> variable = new ArrayList<>(variables.entrySet()).get(index);
        size.put(size.position(), 1);
        type.put(type.position(), variable.getValue()[1]);
        return variable.getKey();
    }

    @Override
    public String glGetString(int name) {
        // Fixed strings for the five standard names; any other name returns null.
        switch (name) {
            case GL_VERSION: return "OpenGL ES 2.0 host stand-in (no GPU)";
            case GL_VENDOR: return "none";
            case GL_RENDERER: return "AndroidGL20 host stand-in, draws nothing";
            case GL_SHADING_LANGUAGE_VERSION: return "OpenGL ES GLSL ES 1.00";
            case GL_EXTENSIONS: return "";
            default: return null;
        }
    }

    /**
     * Never reports an error, so error checks after any call find none.
     */
    @Override public int glGetError() { return GL_NO_ERROR; }

    @Override
    public void glGetIntegerv(int pname, IntBuffer params) {
        // Writes only the element at the buffer's position: GL_MAX_TEXTURE_SIZE gives 4096, and an
        // unknown name gives 0.
        params.put(params.position(), integers.getOrDefault(pname, 0));
    }

    @Override
    public void glGetFloatv(int pname, FloatBuffer params) {
        // Reads the same table as glGetIntegerv with the int widened to float, so
        // GL_MAX_TEXTURE_SIZE reads 4096.0.
        params.put(params.position(), integers.getOrDefault(pname, 0));
    }

    /**
     * Stored so that GL_PACK_ALIGNMENT and GL_UNPACK_ALIGNMENT read back the last value set.
     */
    @Override public void glPixelStorei(int pname, int param) { integers.put(pname, param); }
    /**
     * glIsEnabled reflects the most recent glEnable or glDisable for each capability. A capability
     * disabled without ever being enabled is simply absent from the set.
     */
    @Override public void glEnable(int cap) { enabled.add(cap); }
    @Override public void glDisable(int cap) { enabled.remove(cap); }
    @Override public boolean glIsEnabled(int cap) { return enabled.contains(cap); }

    // Textures, buffers, framebuffers and renderbuffers: handles only.

    @Override public int glGenTexture() { return create(textures); }
    @Override public void glGenTextures(int n, IntBuffer handles) { create(textures, n, handles); }
    /**
     * Deleting an unknown or already deleted handle does nothing.
     */
    @Override public void glDeleteTexture(int texture) { textures.remove(texture); }
    @Override public void glDeleteTextures(int n, IntBuffer handles) { delete(textures, n, handles); }
    @Override public boolean glIsTexture(int texture) { return textures.contains(texture); }
    @Override public int glGenBuffer() { return create(buffers); }
    @Override public void glGenBuffers(int n, IntBuffer handles) { create(buffers, n, handles); }
    @Override public void glDeleteBuffer(int buffer) { buffers.remove(buffer); }
    @Override public void glDeleteBuffers(int n, IntBuffer handles) { delete(buffers, n, handles); }
    @Override public boolean glIsBuffer(int buffer) { return buffers.contains(buffer); }
    @Override public int glGenFramebuffer() { return create(framebuffers); }
    @Override public void glGenFramebuffers(int n, IntBuffer handles) { create(framebuffers, n, handles); }
    @Override public void glDeleteFramebuffer(int framebuffer) { framebuffers.remove(framebuffer); }
    @Override public void glDeleteFramebuffers(int n, IntBuffer handles) { delete(framebuffers, n, handles); }
    @Override public boolean glIsFramebuffer(int framebuffer) { return framebuffers.contains(framebuffer); }
    /**
     * target is ignored. Recording the handle lets glGetIntegerv(GL_FRAMEBUFFER_BINDING) return
     * the last bound framebuffer, or 0 after unbinding.
     */
    @Override public void glBindFramebuffer(int target, int framebuffer) { integers.put(GL_FRAMEBUFFER_BINDING, framebuffer); }
    /**
     * Every framebuffer checks as complete, whatever is attached to it.
     */
    @Override public int glCheckFramebufferStatus(int target) { return GL_FRAMEBUFFER_COMPLETE; }
    @Override public int glGenRenderbuffer() { return create(renderbuffers); }
    @Override public void glGenRenderbuffers(int n, IntBuffer handles) { create(renderbuffers, n, handles); }
    @Override public void glDeleteRenderbuffer(int renderbuffer) { renderbuffers.remove(renderbuffer); }
    @Override public void glDeleteRenderbuffers(int n, IntBuffer handles) { delete(renderbuffers, n, handles); }
    @Override public boolean glIsRenderbuffer(int renderbuffer) { return renderbuffers.contains(renderbuffer); }

    // Shaders and programs: every shader compiles and every program links, with the uniforms and
    // attributes that its shaders declare.

    @Override
    public int glCreateShader(int type) {
        // Draws from the shared counter as well, so a shader handle never equals a texture, buffer
        // or program handle.
        shaders.put(nextHandle, new Shader(type));
        return nextHandle++;
    }

    /**
     * An unknown shader handle makes this throw NullPointerException.
     */
    @Override public void glShaderSource(int shader, String string) { shaders.get(shader).source = string; }

    @Override
    public void glGetShaderiv(int shader, int pname, IntBuffer params) {
        Shader s = shaders.get(shader);
        int value = 0;
        // Any existing shader reports as compiled, whatever its source, while a deleted or unknown
        // handle reports GL_FALSE. Query names other than these two read 0.
        if (pname == GL_COMPILE_STATUS) {
            value = s != null ? GL_TRUE : GL_FALSE;
        } else if (pname == GL_SHADER_TYPE && s != null) {
            value = s.type;
        }
        params.put(params.position(), value);
    }

    @Override public String glGetShaderInfoLog(int shader) { return ""; }
    /**
     * Programs keep the Shader objects they attached, so deleting a shader here does not change
     * what a program's next link scans.
     */
    @Override public void glDeleteShader(int shader) { shaders.remove(shader); }
    @Override public boolean glIsShader(int shader) { return shaders.containsKey(shader); }

    @Override
    public int glCreateProgram() {
        programs.put(nextHandle, new Program());
        return nextHandle++;
    }


    @Override
    public void glAttachShader(int program, int shader) {
        // An unknown program handle makes this throw NullPointerException.
        programs.get(program).shaders.add(shaders.get(shader));
    }

    @Override
    public void glDetachShader(int program, int shader) {
        // Removes the first list entry that is the same Shader object.
        programs.get(program).shaders.remove(shaders.get(shader));
    }

    @Override
    public void glLinkProgram(int program) {
        // Rebuilds both tables from scratch, so locations follow declaration order, taken across
        // the shaders in the order they were attached.
        Program p = programs.get(program);
        p.uniforms.clear();
        p.attributes.clear();
        for (Shader shader : p.shaders) {
            Matcher m = DECLARATION.matcher(shader.source);
            // Each match puts the qualifier in group 1, the type in group 2 and the name in group
            // 3. A precision word is taken by the optional group, so uniform mediump float x
            // yields float and x. The scan also runs over comments in the source, and varyings
            // never match.
            while (m.find()) {
                Integer type = TYPES.get(m.group(2));
                Map<String, int[]> variables = m.group(1).equals("uniform") ? p.uniforms : p.attributes;
                // A name declared in both shaders keeps the location and type from its first
                // declaration. For example, VideoPlayer's vertex shader gives a_position location
                // 0 as GL_FLOAT_VEC4, a_texCoord0 location 1 as GL_FLOAT_VEC2, and the uniform
                // u_texMatrix location 0 as GL_FLOAT_MAT4.
                if (type != null && !variables.containsKey(m.group(3))) {
                    variables.put(m.group(3), new int[] {variables.size(), type});
                }
            }
        }
    }

    @Override
    public void glGetProgramiv(int program, int pname, IntBuffer params) {
        Program p = programs.get(program);
        int value = 0;
        // Link and validate status are true for any existing program and false for an unknown one.
        // The counts come from the current tables, and other query names read 0.
        if (pname == GL_LINK_STATUS || pname == GL_VALIDATE_STATUS) {
            value = p != null ? GL_TRUE : GL_FALSE;
        } else if (p != null && pname == GL_ACTIVE_UNIFORMS) {
            // Includes names added later by location(), which writes into the same table; in the
            // u_texture example the count goes from 1 to 2.
            value = p.uniforms.size();
        } else if (p != null && pname == GL_ACTIVE_ATTRIBUTES) {
            value = p.attributes.size();
        } else if (p != null && pname == GL_ATTACHED_SHADERS) {
            value = p.shaders.size();
        }
        params.put(params.position(), value);
    }

    @Override public String glGetProgramInfoLog(int program) { return ""; }

    @Override
    public String glGetActiveUniform(int program, int index, IntBuffer size, IntBuffer type) {
        return active(programs.get(program).uniforms, index, size, type);
    }

    @Override
    public String glGetActiveAttrib(int program, int index, IntBuffer size, IntBuffer type) {
        return active(programs.get(program).attributes, index, size, type);
    }

    @Override
    public int glGetUniformLocation(int program, String name) {
        Program p = programs.get(program);
        // An unknown program gives -1. A known program never returns -1, because a missing name is
        // added rather than reported as absent.
        return p == null ? -1 : location(p.uniforms, name);
    }

    @Override
    public int glGetAttribLocation(int program, String name) {
        Program p = programs.get(program);
        return p == null ? -1 : location(p.attributes, name);
    }

    /**
     * Shaders attached to the program stay in the shader table.
     */
    @Override public void glDeleteProgram(int program) { programs.remove(program); }
    @Override public boolean glIsProgram(int program) { return programs.containsKey(program); }

    // Drawing and the rest of the pipeline's state: nothing is drawn, and libGDX reads none of it back.

    @Override public void glActiveTexture(int texture) {}
    /**
     * Bindings are not tracked, so nothing can be read back; a texture exists only as a handle in
     * its set.
     */
    @Override public void glBindTexture(int target, int texture) {}
    @Override public void glBlendFunc(int sfactor, int dfactor) {}
    @Override public void glClear(int mask) {}
    @Override public void glClearColor(float red, float green, float blue, float alpha) {}
    @Override public void glClearDepthf(float depth) {}
    @Override public void glClearStencil(int s) {}
    @Override public void glColorMask(boolean red, boolean green, boolean blue, boolean alpha) {}
    @Override public void glCompressedTexImage2D(int target, int level, int internalformat, int width,
            int height, int border, int imageSize, Buffer data) {}
    @Override public void glCompressedTexSubImage2D(int target, int level, int xoffset, int yoffset,
            int width, int height, int format, int imageSize, Buffer data) {}
    @Override public void glCopyTexImage2D(int target, int level, int internalformat, int x, int y,
            int width, int height, int border) {}
    @Override public void glCopyTexSubImage2D(int target, int level, int xoffset, int yoffset, int x, int y,
            int width, int height) {}
    @Override public void glCullFace(int mode) {}
    @Override public void glDepthFunc(int func) {}
    @Override public void glDepthMask(boolean flag) {}
    @Override public void glDepthRangef(float zNear, float zFar) {}
    /**
     * Draw calls return at once and never read vertex data, indices or bound state, so drawing
     * code runs but leaves no output to check.
     */
    @Override public void glDrawArrays(int mode, int first, int count) {}
    @Override public void glDrawElements(int mode, int count, int type, Buffer indices) {}
    @Override public void glDrawElements(int mode, int count, int type, int indices) {}
    @Override public void glFinish() {}
    @Override public void glFlush() {}
    @Override public void glFrontFace(int mode) {}
    @Override public void glHint(int target, int mode) {}
    @Override public void glLineWidth(float width) {}
    @Override public void glPolygonOffset(float factor, float units) {}
    /**
     * Writes nothing, so pixels keeps whatever it held when passed in.
     */
    @Override public void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {}
    @Override public void glScissor(int x, int y, int width, int height) {}
    @Override public void glStencilFunc(int func, int ref, int mask) {}
    @Override public void glStencilMask(int mask) {}
    @Override public void glStencilOp(int fail, int zfail, int zpass) {}
    /**
     * Image data is ignored, so a texture has no size or pixels, only its handle.
     */
    @Override public void glTexImage2D(int target, int level, int internalformat, int width, int height,
            int border, int format, int type, Buffer pixels) {}
    @Override public void glTexParameterf(int target, int pname, float param) {}
    @Override public void glTexSubImage2D(int target, int level, int xoffset, int yoffset, int width,
            int height, int format, int type, Buffer pixels) {}
    @Override public void glViewport(int x, int y, int width, int height) {}
    @Override public void glBindAttribLocation(int program, int index, String name) {}
    @Override public void glBindBuffer(int target, int buffer) {}
    @Override public void glBindRenderbuffer(int target, int renderbuffer) {}
    @Override public void glBlendColor(float red, float green, float blue, float alpha) {}
    @Override public void glBlendEquation(int mode) {}
    @Override public void glBlendEquationSeparate(int modeRGB, int modeAlpha) {}
    @Override public void glBlendFuncSeparate(int srcRGB, int dstRGB, int srcAlpha, int dstAlpha) {}
    /**
     * Buffer contents are discarded; only the handle from glGenBuffer is tracked.
     */
    @Override public void glBufferData(int target, int size, Buffer data, int usage) {}
    @Override public void glBufferSubData(int target, int offset, int size, Buffer data) {}
    /**
     * Does nothing; glGetShaderiv answers the compile status from whether the shader exists.
     */
    @Override public void glCompileShader(int shader) {}
    @Override public void glDisableVertexAttribArray(int index) {}
    @Override public void glEnableVertexAttribArray(int index) {}
    @Override public void glFramebufferRenderbuffer(int target, int attachment, int renderbuffertarget, int renderbuffer) {}
    @Override public void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {}
    @Override public void glGenerateMipmap(int target) {}
    /**
     * Writes nothing to either buffer; glGetProgramiv with GL_ATTACHED_SHADERS gives the count
     * instead.
     */
    @Override public void glGetAttachedShaders(int program, int maxcount, Buffer count, IntBuffer shaders) {}
    /**
     * Unlike glGetIntegerv, the boolean, buffer, texture, uniform and vertex attribute queries
     * from here on leave their output buffers untouched.
     */
    @Override public void glGetBooleanv(int pname, Buffer params) {}
    @Override public void glGetBufferParameteriv(int target, int pname, IntBuffer params) {}
    @Override public void glGetFramebufferAttachmentParameteriv(int target, int attachment, int pname, IntBuffer params) {}
    @Override public void glGetRenderbufferParameteriv(int target, int pname, IntBuffer params) {}
    /**
     * Leaves range and precision as they were passed in.
     */
    @Override public void glGetShaderPrecisionFormat(int shadertype, int precisiontype, IntBuffer range,
            IntBuffer precision) {}
    @Override public void glGetTexParameterfv(int target, int pname, FloatBuffer params) {}
    @Override public void glGetTexParameteriv(int target, int pname, IntBuffer params) {}
    @Override public void glGetUniformfv(int program, int location, FloatBuffer params) {}
    @Override public void glGetUniformiv(int program, int location, IntBuffer params) {}
    @Override public void glGetVertexAttribfv(int index, int pname, FloatBuffer params) {}
    @Override public void glGetVertexAttribiv(int index, int pname, IntBuffer params) {}
    @Override public void glGetVertexAttribPointerv(int index, int pname, Buffer pointer) {}
    @Override public void glReleaseShaderCompiler() {}
    /**
     * No storage is allocated, yet glCheckFramebufferStatus still reports complete.
     */
    @Override public void glRenderbufferStorage(int target, int internalformat, int width, int height) {}
    @Override public void glSampleCoverage(float value, boolean invert) {}
    @Override public void glShaderBinary(int n, IntBuffer shaders, int binaryformat, Buffer binary, int length) {}
    @Override public void glStencilFuncSeparate(int face, int func, int ref, int mask) {}
    @Override public void glStencilMaskSeparate(int face, int mask) {}
    @Override public void glStencilOpSeparate(int face, int fail, int zfail, int zpass) {}
    @Override public void glTexParameterfv(int target, int pname, FloatBuffer params) {}
    /**
     * Parameters are not stored, so settings such as VideoPlayer's filtering and wrapping have no
     * effect here.
     */
    @Override public void glTexParameteri(int target, int pname, int param) {}
    @Override public void glTexParameteriv(int target, int pname, IntBuffer params) {}
    /**
     * Uniform values are dropped, and any location is accepted, including the ones location()
     * makes up.
     */
    @Override public void glUniform1f(int location, float x) {}
    @Override public void glUniform1fv(int location, int count, FloatBuffer v) {}
    @Override public void glUniform1fv(int location, int count, float[] v, int offset) {}
    @Override public void glUniform1i(int location, int x) {}
    @Override public void glUniform1iv(int location, int count, IntBuffer v) {}
    @Override public void glUniform1iv(int location, int count, int[] v, int offset) {}
    @Override public void glUniform2f(int location, float x, float y) {}
    @Override public void glUniform2fv(int location, int count, FloatBuffer v) {}
    @Override public void glUniform2fv(int location, int count, float[] v, int offset) {}
    @Override public void glUniform2i(int location, int x, int y) {}
    @Override public void glUniform2iv(int location, int count, IntBuffer v) {}
    @Override public void glUniform2iv(int location, int count, int[] v, int offset) {}
    @Override public void glUniform3f(int location, float x, float y, float z) {}
    @Override public void glUniform3fv(int location, int count, FloatBuffer v) {}
    @Override public void glUniform3fv(int location, int count, float[] v, int offset) {}
    @Override public void glUniform3i(int location, int x, int y, int z) {}
    @Override public void glUniform3iv(int location, int count, IntBuffer v) {}
    @Override public void glUniform3iv(int location, int count, int[] v, int offset) {}
    @Override public void glUniform4f(int location, float x, float y, float z, float w) {}
    @Override public void glUniform4fv(int location, int count, FloatBuffer v) {}
    @Override public void glUniform4fv(int location, int count, float[] v, int offset) {}
    @Override public void glUniform4i(int location, int x, int y, int z, int w) {}
    @Override public void glUniform4iv(int location, int count, IntBuffer v) {}
    @Override public void glUniform4iv(int location, int count, int[] v, int offset) {}
    @Override public void glUniformMatrix2fv(int location, int count, boolean transpose, FloatBuffer value) {}
    @Override public void glUniformMatrix2fv(int location, int count, boolean transpose, float[] value, int offset) {}
    @Override public void glUniformMatrix3fv(int location, int count, boolean transpose, FloatBuffer value) {}
    @Override public void glUniformMatrix3fv(int location, int count, boolean transpose, float[] value, int offset) {}
    @Override public void glUniformMatrix4fv(int location, int count, boolean transpose, FloatBuffer value) {}
    @Override public void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {}
    /**
     * The current program is not tracked, so uniforms set after this call go nowhere.
     */
    @Override public void glUseProgram(int program) {}
    /**
     * Does nothing; glGetProgramiv still reports validation as true for any existing program.
     */
    @Override public void glValidateProgram(int program) {}
    @Override public void glVertexAttrib1f(int indx, float x) {}
    @Override public void glVertexAttrib1fv(int indx, FloatBuffer values) {}
    @Override public void glVertexAttrib2f(int indx, float x, float y) {}
    @Override public void glVertexAttrib2fv(int indx, FloatBuffer values) {}
    @Override public void glVertexAttrib3f(int indx, float x, float y, float z) {}
    @Override public void glVertexAttrib3fv(int indx, FloatBuffer values) {}
    @Override public void glVertexAttrib4f(int indx, float x, float y, float z, float w) {}
    @Override public void glVertexAttrib4fv(int indx, FloatBuffer values) {}
    /**
     * Attribute pointers are ignored in both the Buffer form and the offset form, like all other
     * vertex state.
     */
    @Override public void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, Buffer ptr) {}
    @Override public void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, int ptr) {}
}
