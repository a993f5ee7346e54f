// The drawn world (u_screenTex) multiplied by the light map (u_lightingTex) at the same pixel.
#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_screenTex;
uniform sampler2D u_lightingTex;
uniform vec2 u_screenSize;

void main() {
    vec4 world = texture2D(u_screenTex, v_texCoords);
    vec4 light = texture2D(u_lightingTex, gl_FragCoord.xy / u_screenSize);
    gl_FragColor = vec4(world.rgb * light.rgb * v_color.rgb, world.a);
}
