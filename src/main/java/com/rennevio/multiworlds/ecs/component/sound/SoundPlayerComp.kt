/*
 * Component holding a libGDX sound with its playback id, a volume ceiling and a range, plus a
 * timer that starts at zero.
 */
package com.rennevio.multiworlds.ecs.component.sound

import com.badlogic.gdx.audio.Sound
import com.rennevio.multiworlds.ecs.component.Component

class SoundPlayerComp(val sound: Sound, val id: Long, val maxVolume: Float, val range: Float) : Component {
    var timer = 0f
}
