/*
 * Draws an animated background over the area above the organ actor's height by running one of
 * several GLSL fragment shaders every frame. The constructor compiles the programs, sizes and
 * places the actor in the space left above the organ, and builds a transparent texture and an
 * offscreen frame buffer. set_shader then picks a program, a resolution uniform and a draw
 * position from the PianoX.as splash flag and stage. On each draw the batch is paused, the chosen
 * shader paints the frame buffer by drawing the blank texture through it, and that buffer's
 * texture is drawn back with the default shader, tinted by the actor's color.
 */
package com.norlarex.pianox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class BgActor extends Actor {
	/**
	 * Seconds of frame time added up in generate_bk_shader and sent as the time uniform, so every
	 * animation runs on one shared clock.
	 */
	float overall_time = 0;
	/**
	 * Shared vertex shader for all programs: main reads only a_position, a_color, a_texCoord0 and
	 * u_projTrans, the names SpriteBatch feeds, which is why a plain Batch can drive these
	 * programs.
	 */
	final String VERT = "attribute vec2 Position;\n" +
			"attribute vec2 TexCoord;\n" +
			"attribute vec4 Color;\n" + "uniform mat4 u_projView;\n" +
			"attribute vec4 a_position;\n" + "attribute vec4 a_color;\n" +
			"attribute vec2 a_texCoord0;\n" + "uniform mat4 u_projTrans;\n" +
			"varying vec4 v_color;\n" + "varying vec2 vTexCoord;\n" + 
			"uniform float time;\n" +
			"uniform sampler2D iChannel0;\n" +
			"uniform sampler2D u_texture;\n" +
			"void main() {\n" +
			" v_color = a_color;\n" +
			" vTexCoord = a_texCoord0;\n" +
			" gl_Position = u_projTrans * a_position;\n" + "}";
	
	
	/**
	 * Used for the complete stage: position runs from -1 to 1, is scaled by 50 and stretched by
	 * aspect, and two sine waves moving with time are summed; negative sums clamp to black,
	 * positive ones show as a blue-cyan tint because red is multiplied by zero.
	 */
	final String FRAG2 =
			"#ifdef GL_ES\n" +
					"#define LOWP lowp\n" +
					"precision mediump float;\n" +
					"#else\n" +
					"#define LOWP \n" +
					"#endif\n" +
					
					"uniform vec2 resolution;\n" +
					"uniform float time;\n" +

					"void main( void ) {\n" +

					"	vec2 position = ( gl_FragCoord.xy / resolution.xy * 2.0 ) - 1.0;\n" +
					"	float aspect = resolution.x / resolution.y;\n" +
					"	position *= 50.0;\n" +
					"	position.x *= aspect;\n" +
					"	vec2 m = resolution * 1000.0;\n" +
					"	m *= 50.0;\n" +
					"	m.x *= aspect;\n" +
					"	float color = 0.0;\n" +
					"	color += sin(length(position) - time * 2.0);\n" +
					"	color += sin(distance(m, position) - time * 2.0);\n" +
					"	gl_FragColor = vec4( vec3( color * 0.0 , color * 0.5, color * 1.0), 1.0 );\n" +
			"}\n";
	
	/**
	 * Used when no other stage matches: a vignette darkens with distance d from the centre of the
	 * shifted coordinates, and the loop, which runs once with i equal to 2, adds a swinging light
	 * cone whose color cycles slowly with time.
	 */
	final String FRAG_FREE =
			"#ifdef GL_ES\n" +
					"precision mediump float;\n" +
					"#endif\n" +
					"uniform vec2 resolution;\n" +
					"uniform vec2 mouse;\n" +
					"uniform float time;\n" +
					"uniform sampler2D u_texture;\n" +
					
					"#define PI 3.1416\n" +
					
					"vec3 dir(vec3 pos, float rotation) {\n" +
					"	return vec3(0.0);\n" +
					"}\n" +
					
					"void main(void)\n" +
					"{\n" +
					"	vec2 p = (gl_FragCoord.xy) / resolution.xy;\n" +
					"	p.x += 0.55;\n" +
					"	p.y -= 0.55;\n" +
					"	vec2 center = vec2(0.5, 0.5);\n" +
					"	float d = distance(p, center);\n" +
					"	vec3 color = (1.0-d*0.75) * vec3(0.13, 0.15, 0.3);\n" +
					"	vec3 lightColor = vec3(sin(time/30.), sin(time/120.), sin(time/60.));\n" +
					"	for (int i=2; i<3; i++) {\n" +
					"		float zr = sin(time*0.25*float(i))*0.5 - PI/4.0;\n" +
					"		vec3 dir = vec3(cos(zr), sin(zr), 0.0);\n" +
					"		vec3 SpotDir = normalize(dir);\n" +
					"		vec3 attenuation = vec3(0.5, 7.0, 5.0);\n" +
					"		float shadow = 1.0 / (attenuation.x + (attenuation.y*d) + (attenuation.z*d*d));\n" +
					"		vec3 pos = vec3(p, 0.0);\n" +
					"		vec3 delta = normalize(pos - vec3(center, 0.0));\n" +
					"		float cosOuterCone = cos(radians(1.0));\n" +
					"		float cosInnerCone = cos(radians(25.0));\n" +
					"		float cosDirection = dot(delta, SpotDir);\n" +
					"		color += smoothstep(cosInnerCone, cosOuterCone, cosDirection) * shadow * lightColor;\n" +
					"	}\n" + 
					"\t\tgl_FragColor = vec4(vec3(color), 1.0);\n" +
			"}";

	/**
	 * Layered value noise: rand hashes a cell corner, sn blends the four corners with a quintic
	 * fade, and main sums octaves of sn into clouds and thresholded lightning, then darkens toward
	 * the edges.
	 */
	final String FRAG_FREE2 =
			"#ifdef GL_ES\n" +
					"precision mediump float;\n" +
					"#endif\n" +
					"uniform sampler2D iChannel0;\n" +
					"uniform vec2 resolution;\n" +
					"uniform vec2 mouse;\n" +
					"uniform float time;\n" +
					"uniform sampler2D u_texture;\n" +
					"float rand(vec2 p){\r\n\t"
											+ "p+=.2127+p.x+.3713*p.y;\r\n\t"
											+ "vec2 r=4.789*sin(789.123*(p));\r\n\t"
											+ "return fract(r.x*r.y);\r\n"
											+ "}\r\n"
											+ "\r\n"
											+ "float sn(vec2 p){\r\n\t"
											+ "vec2 i=floor(p-.5);\r\n\t"
											+ "vec2 f=fract(p-.5);\r\n\t"
											+ "f = f*f*f*(f*(f*6.0-15.0)+10.0);\r\n\t"
											+ "float rt=mix(rand(i),rand(i+vec2(1.,0.)),f.x);\r\n\t"
											+ "float rb=mix(rand(i+vec2(0.,1.)),rand(i+vec2(1.,1.)),f.x);\r\n\t"
											+ "return mix(rt,rb,f.y);\r\n"
											+ "}\r\n"
											+ "\r\n"
											+ "void main(void)\r\n"
											+ "{\r\n\t"
											+ "vec2 uv = gl_FragCoord.xy / resolution.y;\r\n  "
											+ "uv *= 0.4;\n"
											+ "\t\r\n\t"
											+ "vec2 p=uv.xy*vec2(3.,4.3);\r\n\t"
											+ "float f =\r\n\t"
											+ ".5*sn(p)\r\n\t"
											+ "+.25*sn(2.*p)\r\n\t"
											+ "+.125*sn(4.*p)\r\n\t"
											+ "+.0625*sn(8.*p)\r\n\t"
											+ "+.03125*sn(16.*p)+\r\n\t"
											+ ".015*sn(32.*p)\r\n\t"
											+ ";\r\n\t"
											+ "\r\n\t"
											+ "float newT = time*0.4 + sn(vec2(time*1.))*0.1;\r\n\t"
											+ "p.x-=time*0.1;\r\n\t"
											+ "\r\n\t"
											+ "p.y*=1.3;\r\n\t"
											+ "float f2=\r\n\t"
											+ ".5*sn(p)\r\n\t"
											+ "+.25*sn(2.04*p+newT*1.1)\r\n\t"
											+ "-.125*sn(4.03*p-time*0.3)\r\n\t"
											+ "+.0625*sn(8.02*p-time*0.4)\r\n\t"
											+ "+.03125*sn(16.01*p+time*0.5)+\r\n\t"
											+ ".018*sn(24.02*p);\r\n\t"
											+ "\r\n\t"
											+ "float f3=\r\n\t"
											+ ".5*sn(p)\r\n\t"
											+ "+.25*sn(2.04*p+newT*1.1)\r\n\t"
											+ "-.125*sn(4.03*p-time*0.3)\r\n\t"
											+ "+.0625*sn(8.02*p-time*0.5)\r\n\t"
											+ "+.03125*sn(16.01*p+time*0.6)+\r\n\t"
											+ ".019*sn(18.02*p);\r\n\t"
											+ "\r\n\t"
											+ "float f4 = f2*smoothstep(0.0,1.,uv.y);\r\n\t"
											+ "\r\n\t"
											+ "vec3 clouds = mix(vec3(-0.4,-0.4,-0.15),vec3(1.4,1.4,1.3),f4*f);\r\n\t"
											+ "float lightning = sn((f3)+vec2(pow(sn(vec2(time*.5)),6.)));\r\n\r\n\t"
											+ "lightning *= smoothstep(0.0,1.,uv.y+0.5);\r\n\r\n\t"
											+ "lightning = smoothstep(0.76,1.,lightning);\r\n\t"
											+ "lightning=lightning*2.;\r\n\t"
											+ "\r\n\t"
											+ "clouds+= pow(1.-length(uv),1.7)*0.3;\r\n\t"
											+ "clouds*=0.8;\r\n\t"
											+ "clouds += lightning  +0.2;\r\n\t"
											+ "vec2 newUV = uv;\r\n\t"
											+ "newUV.x-=time*0.1;\r\n\t"
											+ "newUV.y+=time*1.;\r\n\t"
											+ "float strength = sin(time*0.1+sn(newUV))*0.1+0.15;\r\n\t"
											+ "vec3 painting = (clouds)+clamp((strength-0.1),0.,1.);\r\n\t"
											+ "\r\n\t"
											+ "float r=1.-length(max(abs(gl_FragCoord.xy / resolution.xy*2.-1.)-.8,0.3)); \r\n\t"
											+ "painting*=r;\r\n\t"
											+ "\r\n\t"
											+ "gl_FragColor = vec4(painting, 1.);\r\n"
											+ "}";

	/**
	 * Used for the loading stage: a hue that scrolls left over time, a faint grid, and a
	 * horizontal beam along the vertical centre.
	 */
	final String FRAG_BEAM =
			"#ifdef GL_ES\n"
								+ "precision mediump float;\n"
								+ "#endif\n"

								+ "uniform sampler2D iChannel0;\n"

								+ "uniform vec2 resolution;\n"
								+ "uniform vec2 mouse;\n"
								+ "uniform float time;\n"

								+ "uniform sampler2D u_texture;\n"

								+ "void main(void)\r\n"
								+ "{\r\n\t"
								+ "vec2 uv = gl_FragCoord.xy / resolution.xy;\r\n\t"
								+ "\r\n\t"
								+ "//get the colour\r\n\t"
								+ "float xCol = (uv.x - (time / 8.0)) * 3.0;\r\n\t"
								+ "xCol = mod(xCol, 3.0);\r\n\t"
								+ "vec3 horColour = vec3(0.25, 0.25, 0.25);\r\n\t"
								+ "\r\n\t"
								+ "if (xCol < 1.0) {\r\n\t\t"
								+ "\r\n\t\t"
								+ "horColour.r += 1.0 - xCol;\r\n\t\t"
								+ "horColour.g += xCol;\r\n\t"
								+ "}\r\n\t"
								+ "else if (xCol < 2.0) {\r\n\t\t"
								+ "\r\n\t\t"
								+ "xCol -= 1.0;\r\n\t\t"
								+ "horColour.g += 1.0 - xCol;\r\n\t\t"
								+ "horColour.b += xCol;\r\n\t"
								+ "}\r\n\t"
								+ "else {\r\n\t\t"
								+ "\r\n\t\t"
								+ "xCol -= 2.0;\r\n\t\t"
								+ "horColour.b += 1.0 - xCol;\r\n\t\t"
								+ "horColour.r += xCol;\r\n\t"
								+ "}\r\n\t"
								+ "\r\n\t"
								+ "//background lines\r\n\t"
								+ "float backValue = 1.0;\r\n\t"
								+ "float aspect = resolution.x / resolution.y;\r\n\t"
								+ "if (mod(uv.y * 100.0, 1.0) > 0.75 || mod(uv.x * 100.0 * aspect, 1.0) > 0.75) {\r\n\t\t"
								+ "\r\n\t\t"
								+ "backValue = 1.15;\t\r\n\t"
								+ "}\r\n\t"
								+ "\r\n\t"
								+ "vec3 backLines  = vec3(backValue);\r\n\t"
								+ "\r\n\t"
								+ "//main beam\r\n\t"
								+ "uv = (2.0 * uv) - 1.0;\r\n\t"
								+ "float beamWidth = abs(1.0 / (30.0 * uv.y));\r\n\t"
								+ "vec3 horBeam = vec3(beamWidth);\r\n\t"
								+ "\r\n\t"
								+ "gl_FragColor = vec4(((backLines * horBeam) * horColour), 1.0);\r\n"
								+ "}";
	
	/**
	 * Used for the piano play stage: a sunburst of rotating blades whose brightness falls off as 1
	 * over distance from a point shifted by 0.2 of the screen.
	 */
	final String FRAG_PLAYING =
			"#ifdef GL_ES\n" +
					"precision mediump float;\n" +
					"#endif\n" +
					"uniform vec2 resolution;\n" +
					"uniform float time;\n" +
					
					"#define BLADES 6.0\r\n" +
					"#define BIAS 0.2\r\n" +
					"#define SHARPNESS 5.0\r\n" +
					"#define COLOR 0.82, 0.65, 0.4\r\n" +
					"#define BG 0.34, 0.52, 0.76\r\n" +
					"// random [0;1]\r\n" +
					"float rand(vec2 n)\r\n"
					+ "{\r\n"
					+ "  return fract(sin(dot(n.xy, vec2(12.9898, 78.233)))* 43758.5453);\r\n"
					+ "}\r\n"

					+ "\r\n"
					+ "void main( void ) {\r\n\t"
					+ "vec2 sunpos = vec2(0.);//(mouse - 0.5) / vec2(resolution.y/resolution.x,1.0);\r\n\t"
					+ "vec2 position = (( gl_FragCoord.xy / resolution.xy ) - vec2(0.2)) / vec2(resolution.y/resolution.x,1.0); \r\n\t"
					+ "vec2 t = position.yx - sunpos.yx;\r\n\t"
					+ "float alpha = 1.;//sunpos.x * 0.5 + sin(time * 0.1) * 0.02;\r\n\t"
					+ "//t = mat2(cos(alpha), -sin(alpha), sin(alpha), cos(alpha)) * t;\r\n\t"
					+ "\r\n\t"

					+ "float blade = clamp(pow(sin(time+atan(t.x, t.y)*(BLADES+2.0))+BIAS, SHARPNESS), 0.0, 1.0);\r\n\t"
					+ "float dist = .1 / distance(sunpos, position) * 0.075;\r\n\t"
					+ "float dist2 = 2.0;// - distance(vec2(0.0), sunpos);\r\n\t"
					+ "dist2 = pow(dist2, 3.0);\r\n\t"
					+ "dist *= dist2;\r\n\t"

					+ "vec3 color = vec3(0.0);\r\n\t"
					+ "//color = mix(vec3(0.34, 0.5, 1.0), vec3(0.0, 0.5, 1.0), (position.y + 1.0) * 0.5);\r\n\t"
					+ "color += vec3(0.95, 0.65, 0.30) * dist;\r\n\t"
					+ "color += vec3(0.95, 0.45, 0.30) * min(1.0, blade *0.7) * dist*1.;\r\n\t"

					+ "color.rgb += rand( gl_FragCoord.xy / resolution.xy) / 255.0;\r\n\t"
					+ "gl_FragColor = vec4( color.z*sin(time/2.),color.z,color.z*cos(time/2.)+0.1, 1.0 );\t\r\n"
					+ "}\r\n";
	
	/**
	 * Loading spinner: a ring between radius 0.25 and 0.3 of the resolution height, shaded by
	 * angle plus time so the bright edge turns once per second.
	 */
	final String FRAG_LOADING1 =
			"#ifdef GL_ES\n" +
			        "precision mediump float;\n" +
			        "#endif\n" +
			        "uniform sampler2D iChannel0;\n" +
			        "uniform vec2 resolution;\n" +
			        "uniform vec2 mouse;\n" +
			        "uniform float time;\n" +
			        "uniform sampler2D u_texture;\n" +
			        "const float pi = 3.14159265358979323846264;\r\n" +
			        "const float innerRadius = 0.25;\r\n" +
			        "const float outerRadius = 0.3;\r\n" +
			        "const float offset = 0.125;\r\n" +
			        "\r\n" +
			        "void main(void) {\r\n" +
			        "\tvec2 aspect = vec2(resolution.x/resolution.y, 1.0);\r\n  " +
			        "\tvec2 uv = aspect*(gl_FragCoord.xy / resolution);\r\n" +
			        "\tvec2 circleOrigin = aspect*vec2(0.5, 0.5);\r\n" +
			        "\tvec2 posRelCircle = uv-circleOrigin;\r\n" +
			        "\r\n" +
			        "\tfloat d = distance(circleOrigin, uv);\r\n" +
			        "\tif (innerRadius < d && d < outerRadius) {\r\n" +
			        "\t\tfloat angle = mod(atan(posRelCircle.y, posRelCircle.x)/(2.0*pi) + time, 1.0);\r\n" +
			        "\t\tfloat c;\r\n" +
			        "\t\tif (angle < offset)\r\n" +
			        "\t\t\tc = 0.0;\r\n" +
			        "\t\telse\r\n" +
			        "\t\t\tc = ((1.0 - angle) - offset)/(1.0 - offset);\r\n" +
			        "\t\tgl_FragColor.xyz = vec3(c);\r\n" +
			        "\t} else {\r\n" +
			        "\t\tgl_FragColor.xyz = vec3(0.0);\r\n" +
			        "\t}\r\n" +
			        "\tgl_FragColor.w = 1.0;\r\n" +
			        "}\r\n";

	private ShaderProgram program_free, program_playing,program_c_scr,program_load01, program_beam;
	/**
	 * Height of the shaded area, its width, and its bottom edge, which equals the organ actor's
	 * height.
	 */
	int shader_height, shader_width, shader_draw_y;
	Pixmap whole_scr;
	Texture _load_txt_shader, _cs_txt_fs;
	Texture _fs_txt_shader;
	/**
	 * fbo_playfield is the target every shader draws into; it matches the actor's width and
	 * height.
	 */
	FrameBuffer fbo_loading, fbo_playfield;

	/**
	 * Cached by set_shader and read on every frame, so a change of stage shows only after
	 * set_shader runs again.
	 */
	private ShaderProgram use_program;
	private int use_resolution_x, use_resolution_y;
	float use_draw_pos_x, use_draw_pos_y;
	
	public BgActor( float h, float w, Organ8OctaveActor act_organ8o ) {
		program_free = new ShaderProgram(VERT, FRAG_FREE);
		program_playing = new ShaderProgram(VERT, FRAG_PLAYING);
		program_c_scr = new ShaderProgram(VERT, FRAG2);
		program_load01 = new ShaderProgram(VERT, FRAG_LOADING1);
		program_beam = new ShaderProgram(VERT, FRAG_BEAM);

		// ShaderProgram compile results are checked here; any program that failed prints its log
		// and the process exits with status 0.
		ShaderProgram.pedantic = false;

		if (!program_free.isCompiled()) {
			System.err.println(program_free.getLog());
			System.exit(0);
		}

		ShaderProgram.pedantic = false;
		if (!program_playing.isCompiled()) {
			System.err.println(program_playing.getLog());
			System.exit(0);
		}

		ShaderProgram.pedantic = false;
		if (!program_c_scr.isCompiled()) {
			System.err.println(program_c_scr.getLog());
			System.exit(0);
		}

		ShaderProgram.pedantic = false;
		if (!program_load01.isCompiled()) {
			System.err.println(program_load01.getLog());
			System.exit(0);
		}
		
		ShaderProgram.pedantic = false;
		if (!program_beam.isCompiled()) {
			System.err.println(program_beam.getLog());
			System.exit(0);
		}

		// Example: h 720 and an organ 200 high give a 520 pixel shaded area starting at y 200.
		shader_height = (int) h - (int) act_organ8o.getHeight();
		shader_width = (int) w;
		shader_draw_y = (int) act_organ8o.getHeight();

		// The pixmap covers the full height, shaded area plus organ, filled with transparent
		// color; it only serves as a quad large enough to cover the frame buffer when drawn at 0,
		// 0.
		whole_scr = new Pixmap(shader_width, shader_height + shader_draw_y, Pixmap.Format.RGBA8888);
		whole_scr.setColor(Color.CLEAR);
		whole_scr.fillRectangle(0, 0, shader_width, shader_height + shader_draw_y);

		_fs_txt_shader = new Texture(whole_scr);
		// The texture keeps its own copy on the GPU, so the pixmap can be released straight away.
		whole_scr.dispose();

		// Quarter size of the given height and width, so 1280 by 720 gives 320 by 180.
		fbo_loading = new FrameBuffer(Pixmap.Format.RGBA8888, (int) w / 4, (int) h / 4, false);
		fbo_playfield = new FrameBuffer(Pixmap.Format.RGBA8888, shader_width, shader_height, false);

		setSize(shader_width, shader_height);
		setPosition(0, shader_draw_y);
		
		// Runs once here so use_program is set before the first draw; callers need to call it
		// again when the stage or splash flag changes.
		set_shader();
	}

	public void set_shader() {
		// While the splash screen runs, the spinner uses a fixed 200 by 120 resolution, so the
		// ring centres at pixel (100, 60) of the frame buffer with radii from 30 to 36 pixels, and
		// the buffer is drawn shifted to (300, -200).
		if (!PianoX.as.bFinishedSplashScreen) {
			// loading spinner shown during the splash screen
			use_program = program_load01;
			use_resolution_x = 200;
			use_resolution_y = 120;
			use_draw_pos_x = 300;
			use_draw_pos_y = -200.0f;
		} else {
			if (PianoX.as.Stage == PianoX.as.STAGE_LOADING) {
				use_program = program_beam;
			} else if (PianoX.as.Stage == PianoX.as.STAGE_PIANO_PLAY) {
				use_program = program_playing;
			} else if (PianoX.as.Stage == PianoX.as.STAGE_COMPLETE) {
				use_program = program_c_scr;
			} else {
				use_program = program_free;
			}
			use_resolution_x = shader_width; use_resolution_y = shader_height;
			use_draw_pos_x = this.getX(); use_draw_pos_y = this.getY();
		}
	}

	/**
	 * Requires the batch to be drawing on entry and leaves it drawing with the default shader,
	 * since draw keeps using it afterwards.
	 */
	private void generate_bk_shader(Batch b) {
		// The batch has to be ended before the frame buffer is bound and before its shader is
		// swapped, or pending sprites would land in the wrong target.
		b.end();

		overall_time += Gdx.graphics.getDeltaTime();
		fbo_playfield.begin();
		// The buffer is cleared each frame so nothing from the previous frame stays under the
		// transparent quad.
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		b.setShader(use_program);
		b.begin();

		// Uniforms are set after begin, which binds the program; setting them before would target
		// a program that is not in use.
		use_program.setUniformf("time", overall_time);
		use_program.setUniformf("resolution", use_resolution_x, use_resolution_y);
		// The texture's pixels are clear, but drawing it runs the fragment shader over every
		// covered pixel, and that output is what ends up in the buffer.
		b.draw(_fs_txt_shader, 0, 0);
		b.end();
		fbo_playfield.end();
		
		b.begin();
		// Restores SpriteBatch's default shader for the rest of the frame, including this actor's
		// own draw of the buffer.
		b.setShader(null);
	}
	
	/**
	 * Actor has no dispose of its own, so the owner has to call this to free the frame buffers,
	 * texture and shader programs on the GPU.
	 */
	public void dispose() {
		fbo_loading.dispose();
		fbo_playfield.dispose();
		_fs_txt_shader.dispose();
		program_free.dispose();
		program_playing.dispose();
		program_c_scr.dispose();
		program_load01.dispose();
		program_beam.dispose();
	}

	/**
	 * The shader output is rebuilt every frame before it is drawn, so the animation advances even
	 * when nothing else changes.
	 */
	public void draw(Batch batch, float parentAlpha) {

		generate_bk_shader(batch);

		// The batch color is saved packed and restored after the draw so the tint does not spill
		// onto actors drawn later.
		float bc = batch.getPackedColor();
		Color color = this.getColor();
		// Alpha is the actor's alpha times parentAlpha, so fading a parent group fades this
		// background too.
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		
		// Draws the buffer texture at the cached position at its own pixel size, not at the
		// actor's size.
		batch.draw(fbo_playfield.getColorBufferTexture(), use_draw_pos_x, use_draw_pos_y);
		batch.setPackedColor(bc);
	}

}
