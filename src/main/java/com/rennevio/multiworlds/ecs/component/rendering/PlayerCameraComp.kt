package com.rennevio.multiworlds.ecs.component.rendering

import com.rennevio.multiworlds.util.manager.SettingsManager

/**
 * The camera that follows the player. It keeps the user settings it was made with.
 */
class PlayerCameraComp(val settings: SettingsManager) : CameraComp()
