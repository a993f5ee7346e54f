// A one-texel outline around the opaque shapes of the texture; the shapes themselves stay clear.
#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform vec2 u_textureSize;

void main() {
    vec2 texel = 1.0 / u_textureSize;
    float around = max(max(texture2D(u_texture, v_texCoords + vec2(texel.x, 0.0)).a,
                           texture2D(u_texture, v_texCoords - vec2(texel.x, 0.0)).a),
                       max(texture2D(u_texture, v_texCoords + vec2(0.0, texel.y)).a,
                           texture2D(u_texture, v_texCoords - vec2(0.0, texel.y)).a));
    float inside = texture2D(u_texture, v_texCoords).a;
    gl_FragColor = vec4(v_color.rgb, v_color.a * around * (1.0 - inside));
}
