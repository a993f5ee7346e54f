/*
 * Opens the loading GUI when the local player wrenches an editable block within 8 cells, and
 * returns a Runnable that closes it again. The foreground block wins over the background, and the
 * block is looked up at its origin. Repeated uses, other players, distant targets or blocks whose
 * canEdit is false all return null with no GUI change.
 */
package com.rennevio.multiworlds.item.tool

import com.badlogic.gdx.math.GridPoint2
import com.rennevio.multiworlds.block.LoadingScreen
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.item.ItemType
import com.rennevio.multiworlds.util.provider.GameProvider
import com.rennevio.multiworlds.util.provider.PlayerProvider
import com.rennevio.multiworlds.world.layer.Background
import com.rennevio.multiworlds.world.layer.Foreground

class WrenchType(id: Short, name: String) : ItemType(id, name) {

    override fun onUse(world: World, player: Player, pos: GridPoint2, firstTime: Boolean): Runnable? {
        // Continuing uses return null, so the GUI opens once per use.
        if (!firstTime) return null
        if (player != PlayerProvider.get()) return null

        val distance = player.getDistanceToBlock(pos)
        if (distance > 8.0f * 16.0f) return null

        val background = world.resource<Background>()
        val foreground = world.resource<Foreground>()
        val foregroundBlock = !foreground.isEmpty(pos)
        val layer = if (foregroundBlock) foreground else background
        val origin = layer.getOrigin(pos)
        val block = layer.getBlock(origin)
        // Both the distance and the canEdit checks come before any screen state is touched, so a
        // rejected use leaves the GUI as it was.
        if (!block.canEdit) return null

        val screen = GameProvider.get().screen as GameScreen
        val assets = GameProvider.get().assets!!
        screen.currentGui = LoadingScreen(assets)

        // Clearing currentGui removes whatever GUI is showing by then, not only this loading
        // screen.
        return Runnable { screen.currentGui = null }
    }
}
